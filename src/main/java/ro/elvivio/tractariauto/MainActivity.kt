/*
 * Routes each launch to a role screen. A user already signed in goes straight on; anyone else gets
 * the FirebaseUI sign-in with phone and email, and its result comes back under RC_SIGN_IN.
 * openRoleScreen writes the contact field and the messaging token into the user's node, then reads
 * that node once to pick the admin, driver or client screen and closes itself.
 */
package ro.elvivio.tractariauto

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Signs the user in and opens the screen of the role: an email account is the admin, a phone user
 * marked as driver is a driver, any other phone user a client.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Marks the FirebaseUI result in onActivityResult. Results with any other code are ignored
         * there.
         */
        const val RC_SIGN_IN = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A session kept from an earlier launch skips the sign-in screen entirely.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            openRoleScreen(user)
            return
        }
        val providers = listOf(
            AuthUI.IdpConfig.PhoneBuilder().build(),
            AuthUI.IdpConfig.EmailBuilder().build()
        )
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .build(),
            RC_SIGN_IN
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests pass through untouched.
        if (requestCode != RC_SIGN_IN) {
            return
        }
        val user = FirebaseAuth.getInstance().currentUser
        // A canceled sign-in leaves the app.
        if (resultCode != RESULT_OK || user == null) {
            finish()
            return
        }
        openRoleScreen(user)
    }

    private fun openRoleScreen(user: FirebaseUser) {
        val userReference = FirebaseDatabase.getInstance().reference
            .child(Constants.USERS_DB_REF).child(user.uid)
        // The role comes from the sign-in type first. Any user with a non-empty email opens the
        // admin screen, whatever the database node holds.
        val isEmailUser = !user.email.isNullOrEmpty()

        // Field by field, so what the node already holds (name, car, role) stays.
        if (isEmailUser) {
            userReference.child("email").setValue(user.email)
        } else {
            // A missing phone number is written as "" rather than null, so the field is set
            // instead of deleted.
            userReference.child("phone").setValue(user.phoneNumber ?: "")
        }
        // Notifications reach this device through the token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                // This write finishes on its own time, possibly after the role screen has opened.
                // Navigation does not wait for it, and a failed token fetch writes nothing.
                userReference.child("token").setValue(task.result)
            }
        }

        userReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val screen = when {
                    isEmailUser -> AdminActivity::class.java
                    // Only a stored boolean true counts. A missing field or any other value, such
                    // as the string "true", gives the client screen.
                    dataSnapshot.child("driver").value == true -> DriverActivity::class.java
                    else -> ClientActivity::class.java
                }
                startActivity(Intent(this@MainActivity, screen))
                // Finishing removes this routing screen, so Back from the role screen does not
                // come back here.
                finish()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // A failed read closes the app without opening any role screen.
                finish()
            }
        })
    }
}
