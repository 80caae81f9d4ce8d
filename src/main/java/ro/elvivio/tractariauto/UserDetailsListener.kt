package ro.elvivio.tractariauto

import android.view.View
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * ValueEventListener responsible for listening for changes in user details
 * in order to display them in the request details dialog.
 */
class UserDetailsListener(private val view: View) : ValueEventListener {
    /**
     * getValue returns null when the user node has no data, and the dialog fields then stay empty.
     */
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val user = dataSnapshot.getValue(User::class.java)
        if (user != null) {
            // update all needed details
            view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_name)
                .setText(user.name)
            view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_phone)
                .setText(user.phone)
            view.findViewById<TextInputEditText>(R.id.editText_clientReqLay_carNo)
                .setText(user.carNo)
            // update the car type
            view.findViewById<ChipGroup>(R.id.chipGroup_clientReqL_carType)
                .checkChipByName(user.carType)
        }
    }

    /**
     * Read errors are ignored, so the dialog simply stays unfilled.
     */
    override fun onCancelled(databaseError: DatabaseError) {}
}
