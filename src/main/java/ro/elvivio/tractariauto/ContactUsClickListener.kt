/*
 * Handles the send button of the contact dialog. Once the activity accepts the view's details, it
 * stamps the message with the current date and time, writes the text under the signed-in user's
 * feedback node, and closes the dialog. The outcome of the write goes to
 * ContactUsCompleteListener, which reads activity and requestCompleted back from this listener. If
 * no user is signed in, nothing is written but the dialog still closes. If the details check
 * fails, the dialog stays open.
 */
package ro.elvivio.tractariauto

import android.os.Build
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

// requestCompleted tells the completion listener whether to reset the client once the feedback is sent
internal class ContactUsClickListener(internal val activity: ClientActivity, private val clientContactView: View,
                                      val requestCompleted: Boolean) : MaterialDialog.SingleButtonCallback
{
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        if (activity.contactHasAddedDetails(clientContactView)) {

            //Obtain current Date and Time:
            var currentDate: String? = null
            // java.time needs API 26, so older devices use SimpleDateFormat; both give the same
            // dd-MM-yyyy HH:mm text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val current = LocalDateTime.now()
                val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")
                currentDate = current.format(formatter)
            } else {
                val date = Date()
                val formatter = SimpleDateFormat("dd-MM-yyyy HH:mm")
                currentDate = formatter.format(date)
            }
            val clientMessageDateTime: String? = currentDate

            //Obtain message:
            val clientMessage = clientContactView.findViewById<TextInputEditText>(R.id.editText_clientContactLay_details).text.toString()

            //Obtain uid:
            val firebaseAuth = FirebaseAuth.getInstance()
            val firebaseUser = firebaseAuth.currentUser
            if (firebaseUser != null) {
                val uid = firebaseUser.uid
                if (uid != null) {
                    // The key holds the time only to the minute, so two messages in the same
                    // minute share a key, and the later write replaces the earlier one.
                    activity.mFeedbackDatabaseReference.child(uid).child("message at $currentDate")
                            .setValue(clientMessage)
                            .addOnCompleteListener(ContactUsCompleteListener(this, clientMessageDateTime!!, clientMessage))
                }
            }
            // The dialog is dismissed as soon as the write starts, so the completion listener runs
            // after it has closed.
            dialog.dismiss()
        }
    }


}
