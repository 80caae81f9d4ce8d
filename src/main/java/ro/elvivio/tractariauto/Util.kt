/*
 * Gathers top-level helpers: drawing a drawable resource into a map marker bitmap, styling and
 * finding chips in a ChipGroup, signing out through FirebaseUI and returning to MainActivity,
 * rounding doubles, and finding a User's index in a list.
 */
package ro.elvivio.tractariauto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.firebase.ui.auth.AuthUI
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import kotlin.math.pow
import kotlin.math.round

fun generateBitmapDescriptorFromRes(context: Context, resId: Int) : BitmapDescriptor {
    val drawable = ContextCompat.getDrawable(context, resId)!!
    // The bounds match the intrinsic size so the drawable fills the bitmap of the same size
    // created next; the !! above throws if the resource is not found.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val bm = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    drawable.draw(Canvas(bm))
    return BitmapDescriptorFactory.fromBitmap(bm)
}

fun Chip.checkedChip(){
    if (this.isChecked) {
        this.setChipBackgroundColorResource(R.color.colorPrimary)
        this.setTextColor(Color.WHITE)
        this.setChipIconTintResource(R.color.colorWhite)
    } else {
        this.setChipBackgroundColorResource(R.color.colorPrimaryLight)
        this.setTextColor(Color.BLACK)
    }
}

fun ChipGroup.getCheckedChip(): Chip? {
    // Every child is visited, so if several are checked the last one wins, and null is returned
    // when none is checked; a child that is not a Chip makes the cast throw.
    var checked: Chip? = null
    this.children.forEach { chip ->
       if ((chip as Chip).isChecked) {
            checked = chip
        }
    }
    return checked
}

fun ChipGroup.checkChipByName(chipText: String) {
       this.children.forEach { chip ->
        if((chip as Chip).text == chipText) {
            check(chip.id)
        }
    }
}

fun Activity.signOutToMain() {
    AuthUI.getInstance()
        .signOut(this)
        .addOnCompleteListener(OnCompleteListener<Void?> { task: Task<Void?> ->
            if (task.isSuccessful) {
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP closes activities above an existing MainActivity in the task, and
                // finish() also closes the current one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            } else if (task.isCanceled) {
                Toast.makeText(this, R.string.signOutCanceled, Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(this, R.string.signOutError, Toast.LENGTH_SHORT).show()
            }
        })
}

fun Double.roundDecimals(decimals: Int) : Double {
    // With 2 decimals the multiplier is 100, so 3.14159 becomes round(314.159) = 314.0, then
    // divided by 100 gives 3.14; kotlin.math.round sends ties to the even integer.
    val multiplier = 10.0.pow(decimals).toInt()
    return (round(this * multiplier) / multiplier)
}

fun ArrayList<User>.findIndexOf(user: User): Int? {
    var pointer: Int? = null
    for (i in 0 until size){
        // Email is compared only when non-empty, otherwise phone; the loop does not stop, so the
        // last matching index is returned, or null if nothing matches.
        if (this[i].email.isNotEmpty() && this[i].email == user.email) {
            pointer = i
        } else if (this[i].phone.isNotEmpty() && this[i].phone == user.phone) {
            pointer = i
        }
    }
    return pointer
}
