/*
 * Keeps the group chat details screen in step with an observed participant list. The first
 * non-null list builds and installs a participants fragment, later lists update that fragment, and
 * each list refreshes the header count.
 */
package com.meldalio.joyn.messaging.chat.ui.activities

import android.arch.lifecycle.Observer
import android.widget.TextView
import com.meldalio.joyn.ResourceIds
import com.meldalio.joyn.R
import com.meldalio.joyn.messaging.chat.ui.fragments.ParticipantsListFragment

@Suppress("UNCHECKED_CAST")
class ParticipantsObserver<T>(private val activity: GroupChatDetailsActivity) : Observer<T> {
    override fun onChanged(participants: T?) {
        // T is treated as a nullable list of strings, and a null list leaves the screen as it is.
        participants as List<String>?
        if (participants == null) return
        when (GroupChatDetailsActivity.getParticipantsFragment(activity)) {
            null -> {
                val fragment = ParticipantsListFragment.newInstance(participants.toTypedArray(), null, false, false, true, true)
                GroupChatDetailsActivity.setParticipantsFragment(activity, fragment)
                // The stored fragment is read back just after it is set, so the force-unwrap finds
                // it.
                activity.supportFragmentManager.beginTransaction()
                        .replace(R.id.participantsContainer, GroupChatDetailsActivity.getParticipantsFragment(activity)!!)
                        .commitAllowingStateLoss()
            }
            else -> GroupChatDetailsActivity.getParticipantsFragment(activity)?.updateParticipants(participants.toTypedArray())
        }//Update existing view
        // The header count is size plus one, so three listed participants show as four.
        val header: TextView? = activity.findViewById(ResourceIds.ViewIds.participantsHeader) as TextView?
        header?.text = activity.getString(R.string.group_chat_details_participants, participants.size + 1)
    }
}
