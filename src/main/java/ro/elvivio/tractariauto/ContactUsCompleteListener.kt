/*
 * Reports the result of a feedback write: a long toast when it succeeds. When the
 * ContactUsClickListener that started it was made with requestCompleted true, it also resets the
 * client, whether the write succeeded or not.
 */
package ro.elvivio.tractariauto

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class ContactUsCompleteListener(
    private val contactUsClickListener: ContactUsClickListener,
    private val dateTime: String,
    private val clientMessage: String
) :
    OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void?>) {
        if (task.isSuccessful) Toast.makeText(
            contactUsClickListener.activity,
            R.string.client_feedbackSuccess,
            Toast.LENGTH_LONG
        )
            .show()
        if (contactUsClickListener.requestCompleted) contactUsClickListener.activity.resetClient()
    }

}
