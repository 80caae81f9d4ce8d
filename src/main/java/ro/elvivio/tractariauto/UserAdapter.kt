/*
 * Feeds a list of User entries into a RecyclerView, inflating one row layout per item and filling
 * it in onBindViewHolder. Entries without an email show their phone and a driver chip whose clicks
 * reach the given listener with that row's User. Entries with an email show the email and hide the
 * chip.
 */
package ro.elvivio.tractariauto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip

class UserAdapter(
    private val userList: ArrayList<User>,
    private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<UserAdapter.ViewHolder>() {

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewUsername: TextView = v.findViewById(R.id.textView_admin_username)
        val chipIsDriver: Chip = v.findViewById(R.id.chip_admin_isDriver)

        /**
         * Sets the chip's click listener again on every bind, so a recycled row reports the User
         * it currently shows.
         */
        fun bind(chip: Chip, user: User, clickListener: OnItemClickListener) {
            chip.setOnClickListener {
                clickListener.onItemClicked(chip, user)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.userlist_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = userList[position]

        if (user.email.isEmpty()) {
            holder.textViewUsername.text = user.phone
            holder.chipIsDriver.visibility = View.VISIBLE
            holder.chipIsDriver.isChecked = user.isDriver
            // Restyles the chip to match the checked state set on the line above.
            holder.chipIsDriver.checkedChip()
            holder.bind(holder.chipIsDriver, user, itemClickListener)
        } else {
            holder.textViewUsername.text = user.email
            holder.chipIsDriver.visibility = View.GONE
        }
    }
}
