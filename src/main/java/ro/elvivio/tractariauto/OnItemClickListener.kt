/*
 * Callback that receives a tapped Chip together with a User.
 */
package ro.elvivio.tractariauto

import com.google.android.material.chip.Chip

interface OnItemClickListener {
    fun onItemClicked(chip: Chip, user: User)
}
