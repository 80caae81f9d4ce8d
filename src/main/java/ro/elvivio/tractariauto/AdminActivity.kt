/*
 * Shows an admin screen that lists every user under the "users" database node and lets the admin
 * switch a user between driver and client with a chip. onCreate sets up the views and references.
 * onResume attaches a value listener that rebuilds the list and installs a fresh UserAdapter on
 * each snapshot, and onPause removes that listener, so updates arrive only while the screen is in
 * the foreground. Chip clicks come back through onItemClicked, which asks for confirmation. On
 * confirm, changeRole calls one of two callable Cloud Functions with the user's phone and shows
 * the returned text as a toast.
 */
package ro.elvivio.tractariauto

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.chip.Chip
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException

/**
 * Implementing OnItemClickListener lets this activity receive chip clicks; it is passed to each
 * UserAdapter it creates.
 */
class AdminActivity : AppCompatActivity(), OnItemClickListener {

    /**
     * Shown from onCreate until the users listener either delivers a snapshot or is cancelled.
     */
    private lateinit var progressBar: ProgressBar

    //FIREBASE DATABASE
    private lateinit var mFirebaseDatabase: FirebaseDatabase
    /**
     * Both attaching and removing the listener use this same reference to the "users" node.
     */
    private lateinit var mUsersDatabaseReference: DatabaseReference

    //FIREBASE DATABASE EVENT LISTENERS
    private lateinit var mUsersEventListener: ValueEventListener

    //FIREBASE CLOUD FUNCTIONS
    private lateinit var mFunctions: FirebaseFunctions

    //RECYCLER VIEW COMPONENTS
    private lateinit var recyclerView: RecyclerView
    /**
     * Created once and reused across snapshots; every new adapter wraps this same list instance.
     */
    private lateinit var users: ArrayList<User>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_admin)

        progressBar = findViewById(R.id.progressBar_admin)
        // Only the listener callbacks hide the spinner, so it stays up until the first read
        // finishes or fails.
        progressBar.visibility = View.VISIBLE

        //DATABASE INIT
        mFirebaseDatabase = FirebaseDatabase.getInstance()
        mUsersDatabaseReference = mFirebaseDatabase.getReference("users")

        //FIREBASE CLOUD FUNCTIONS
        mFunctions = FirebaseFunctions.getInstance()

        //RECYCLER VIEW INIT
        recyclerView = findViewById(R.id.recyclerView_admin)
        users = ArrayList()
    }

    override fun onResume() {
        super.onResume()

        // Pairs with the removal in onPause, so repeated pause and resume cycles never stack
        // listeners; onResume always runs before onPause, so the lateinit listener is set by then.
        attachUsersEventListener()
    }

    override fun onPause() {
        super.onPause()

        removeUsersEventListener()
    }

    override fun onItemClicked(chip: Chip, user: User) {
        val title: String
        val description: String

        // The chip's current checked state chooses the request: checked asks to make the user a
        // driver, unchecked asks to return them to client.
        if (chip.isChecked){
            title = getString(R.string.admin_makeDriverTitle)
            description = getString(R.string.admin_makeDriverDescription)
        }else{
            title = getString(R.string.admin_removeDriverTitle)
            description = getString(R.string.admin_removeDriverDescription)
        }

        // changeRole is wrapped in a lambda, so it runs only when the admin presses the positive
        // button.
        confirmChipCheck(chip, this, title, description) { changeRole(chip, user) }
    }

    /**
     * Reads the chip state again, after confirmation. Both branches handle results the same way: a
     * failed call is only logged, with code and details for a FirebaseFunctionsException, and
     * shows no toast.
     */
    private fun changeRole(chip: Chip, user: User) {
        if (chip.isChecked){
            makeUserDriver(user.phone)
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful){
                        val e = task.exception
                        if (e is FirebaseFunctionsException){

                            val code = e.code
                            val details = e.details
                            Log.e("ADMIN ACTIVITY", "Code: $code, details: $details")
                            return@OnCompleteListener
                        }
                        Log.e("ADMIN ACTIVITY", "$e")
                        return@OnCompleteListener
                    }
                    // The result is the string produced by makeUserDriver's continuation, so a
                    // server reply carrying "error" still succeeds and appears as a toast here.
                    Toast.makeText(this, task.result, Toast.LENGTH_SHORT).show()
                })
        }else{
            makeDriverClient(user.phone)
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful){
                        val e = task.exception
                        if (e is FirebaseFunctionsException){

                            val code = e.code
                            val details = e.details
                            Log.e("ADMIN ACTIVITY", "Code: $code, details: $details")
                            return@OnCompleteListener
                        }
                        Log.e("ADMIN ACTIVITY", "$e")
                        return@OnCompleteListener
                    }
                    Toast.makeText(this, task.result, Toast.LENGTH_SHORT).show()
                })
        }
    }

    /**
     * Sends {"phone": phone} to the callable function and maps its reply map to a single string.
     * For example, {"message": "ok"} gives "ok", and {"error": "x"} gives "x".
     */
    private fun makeUserDriver(phone: String): Task<String>{
        // Create the arguments to the callable function.
        val data = hashMapOf(
            "phone" to phone
        )

        return mFunctions
            .getHttpsCallable("makeUserDriver")
            .call(data)
            .continueWith { task ->
                val result = task.result?.data as Map<*, *>
                // The "message" key takes priority; "error" is read only when "message" is absent.
                if (result.containsKey("message")){
                    result["message"] as String
                }else{
                    result["error"] as String
                }

            }
    }

    /**
     * Same request and reply contract as makeUserDriver, but calls the "makeDriverClient"
     * function.
     */
    private fun makeDriverClient(phone: String): Task<String>{
        val data = hashMapOf(
            "phone" to phone
        )

        return mFunctions
            .getHttpsCallable("makeDriverClient")
            .call(data)
            .continueWith { task ->
                val result = task.result?.data as Map<*, *>
                if (result.containsKey("message")){
                    result["message"] as String
                }else{
                    result["error"] as String
                }
            }
    }

    /**
     * Because cancelling and auto-dismiss are both disabled, the dialog closes only through its
     * two buttons, and each button dismisses it explicitly.
     */
    private fun confirmChipCheck(chip: Chip, context: Context, title: String, description: String, onConfirm: () -> Unit){
        MaterialStyledDialog.Builder(context)
            .setTitle(title)
            .setDescription(description)
            .setStyle(Style.HEADER_WITH_TITLE)
            .setCancelable(false)
            .autoDismiss(false)
            .setNegativeText(R.string.admin_confirmDriverActionNegative)
            .onNegative{ dialog, _ ->
                chip.isChecked = !chip.isChecked
                // Just before this, the negative button reverts the chip to its pre-click state,
                // because no role change is sent.
                dialog.dismiss()
                chip.checkedChip()
            }
            .setPositiveText(R.string.admin_confirmDriverActionPositive)
            .onPositive{ dialog, _ ->
                dialog.dismiss()
                chip.checkedChip()
                // The role change starts after the dialog closes and completes asynchronously
                // through its own listener.
                onConfirm()
            }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Sign out consumes the event and returns true; every other item is passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            R.id.menuItem_signOut -> signOutToMain()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    private fun attachUsersEventListener(){
        // The layout manager is reset on every attach, while the adapter is replaced on each
        // snapshot.
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mUsersEventListener = object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each snapshot holds every user, so the list is built from it anew and a removed
                // user drops out.
                users.clear()
                // A child with a null key, or one whose value maps to null, is skipped rather than
                // added.
                for (child in dataSnapshot.children){
                    val userKey = child.key
                    val user: User? =
                        if (userKey != null)
                            dataSnapshot.child(userKey).getValue(User::class.java)
                        else
                            null

                    // A user already listed from this snapshot (the same email or phone) is
                    // replaced in place rather than appended.
                    user?.let {
                        val index = users.findIndexOf(it)

                        if (index != null){
                            users[index] = it
                            recyclerView.adapter?.notifyDataSetChanged()
                        }else{
                            users.add(it)
                        }
                    }
                }

                // The emptiness check runs after the merge, so it reflects this snapshot.
                if (users.size == 0) {
                    Toast.makeText(
                        this@AdminActivity,
                        R.string.admin_noUsersMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // The spinner is hidden on a delivered snapshot, and in onCancelled.
                progressBar.visibility = View.GONE
                // Each snapshot installs a new adapter over the same list, replacing whichever
                // adapter was set before.
                val userAdapter = UserAdapter(users, this@AdminActivity)
                recyclerView.adapter = userAdapter
            }

            // On a failed read the existing list is left as it is; the admin only sees the spinner
            // disappear and an error toast.
            override fun onCancelled(databaseError: DatabaseError) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@AdminActivity, R.string.admin_usersReadError, Toast.LENGTH_SHORT).show()
            }
        }

        mUsersDatabaseReference.addValueEventListener(mUsersEventListener)
    }

    private fun removeUsersEventListener(){
        // Removes the listener object most recently created in attachUsersEventListener, which is
        // the one currently registered.
        mUsersDatabaseReference.removeEventListener(mUsersEventListener)
    }
}
