package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class CancelClickListener(private val activity: ClientActivity) : MaterialDialog.SingleButtonCallback  {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        //Dismiss the dialog
        dialog.dismiss()

        //Stop listening to the request, mark it as payment declined, then reset the client
        val cancelDeferred = GlobalScope.async {
            activity.removeRequestValueEventListener()
            activity.mRequestsDatabaseReference.child(activity.requestId)
                .child("state").setValue("PAYMENT_DECLINED")
        }
        runBlocking { cancelDeferred.await() }
            .addOnCompleteListener { activity.resetClient() }
    }
}
