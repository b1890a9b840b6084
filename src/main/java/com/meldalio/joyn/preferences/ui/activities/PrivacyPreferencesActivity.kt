/*
 * Shows the privacy settings as an expandable list. An entry that carries a preference key becomes
 * a switch row bound to a stored boolean, and every other entry becomes a titled row that expands
 * to one child showing HTML-formatted text with clickable web links. The activity supplies the
 * framework's expandable list layout and attaches the adapter in onCreate. The adapter checks for
 * a preference key both to pick a group's view type and to count its children. Views are reused
 * through a holder kept in each view's tag.
 */
package com.meldalio.joyn.preferences.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.Spannable
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView

import com.meldalio.joyn.R
import com.meldalio.joyn.ResourceIds.ViewIds
import com.meldalio.joyn.common.HtmlFormatter
import com.meldalio.joyn.common.ui.activities.CustomABActivity
import com.meldalio.joyn.preferences.JoynPreferences
import com.meldalio.rcslib.ui.widget.TintImageView
import com.meldalio.rcslib.utils.SpanUtils

/**
 * This activity show the items for the joyn privacy settings related
 */
class PrivacyPreferencesActivity : CustomABActivity() {

    companion object {
        /**
         * Creates an intent for this activity
         */
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, PrivacyPreferencesActivity::class.java)
    }

    /**
     * The framework layout holds an expandable list with the id android.R.id.list, which onCreate
     * looks up.
     */
    override fun getContentViewId(): Int {
        return android.R.layout.expandable_list_content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the content view has no list with that id.
        val privacyAdapter = PreferencePrivacyAdapter(this)
        (findViewById<ExpandableListView>(android.R.id.list)!!).setAdapter(privacyAdapter)

    }

    /**
     * Processing class to handle the differences between checkbox fields which switch
     * values and simple rows with static texts on click
     */
    class PreferencePrivacyAdapter(context: Context) : BaseExpandableListAdapter() {

        /**
         * Group view types must lie in 0 until getGroupTypeCount(), because the list recycles
         * group views separately per type.
         */
        private val checkboxType = 0
        private val textType = 1
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Position in this list is the group position. The first entry has a key and becomes a
         * switch row, while the other five become text rows.
         */
        private val entries = listOf(
                PrivacyEntry(R.string.preference_privacy_send_anonymous_data,
                        R.string.preference_privacy_info,
                        "joyn_privacy_preferences_send_anonymous_data"),
                PrivacyEntry(R.string.preference_privacy_entry_1_title,
                        R.string.preference_privacy_entry_1_description),
                PrivacyEntry(R.string.preference_privacy_entry_2_title,
                        R.string.preference_privacy_entry_2_description),
                PrivacyEntry(R.string.preference_privacy_entry_3_title,
                        R.string.preference_privacy_entry_3_description),
                PrivacyEntry(R.string.preference_privacy_entry_4_title,
                        R.string.preference_privacy_entry_4_description),
                PrivacyEntry(R.string.preference_privacy_entry_5_title,
                        R.string.preference_privacy_entry_5_description))

        override fun getGroupTypeCount(): Int {
            return 2
        }

        override fun getGroupType(groupPosition: Int): Int {
            // Position 0 has a key and gives checkboxType (0). Position 3 has none and gives
            // textType (1).
            return if (entries[groupPosition].preference != null) checkboxType else textType
        }

        /**
         * No child objects are kept, so getChildView reads the text straight from entries by group
         * position.
         */
        override fun getChild(groupPosition: Int, childPosition: Int): Any? {
            return null
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return 0
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            // A recycled view's tag must be a ViewHolder, which the holder's init ensures.
            val holder = convertView?.let { it.tag as ViewHolder } ?: ViewHolder(inflater.inflate(R.layout.privacy_text_child_item, parent, false))
            holder.itemView.findViewById<TextView>(ViewIds.privacyChildText)!!.apply {
                text = HtmlFormatter.fromHtml(context.getString(entries[groupPosition].info))
                movementMethod = ScrollingMovementMethod.getInstance()
                // URL spans are added before SpanUtils runs, so replaceUrlSpans sees the links
                // Linkify created.
                Linkify.addLinks(this, Linkify.WEB_URLS)
                SpanUtils.replaceUrlSpans(this.text as Spannable)
            }
            return holder.itemView
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            // Switch rows report no children and never expand, while each text row has exactly one
            // child.
            return if (entries[groupPosition].preference != null) 0 else 1
        }

        override fun getGroup(groupPosition: Int): Any {
            return entries[groupPosition]
        }

        override fun getGroupCount(): Int {
            return entries.size
        }

        override fun getGroupId(groupPosition: Int): Long {
            // Ids equal positions, and hasStableIds returns false.
            return groupPosition.toLong()
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            return if (getGroupType(groupPosition) == checkboxType) {
                // Because views are recycled per group type, a convertView here was inflated from
                // the same layout as this branch.
                val holder = convertView?.let { it.tag as ViewHolder } ?: ViewHolder(inflater.inflate(R.layout.privacy_checkbox_item, parent, false))
                val entry = entries[groupPosition]
                holder.itemView.findViewById<TextView>(ViewIds.privacyCheckboxInfo)!!.setText(entry.info)
                holder.itemView.findViewById<SwitchCompat>(ViewIds.privacyCheckbox)!!.apply {
                    setText(entry.title)
                    // The value defaults to true when the key has never been stored.
                    isChecked = JoynPreferences.getBooleanPref(context, entry.preference, true)
                    // A new listener is set on every bind, so a recycled switch refers to the
                    // entry it now shows.
                    setOnCheckedChangeListener(PrivacySwitchListener(this, entry))
                }
                holder.itemView
            } else {
                val holder = convertView?.let { it.tag as ViewHolder } ?: ViewHolder(inflater.inflate(R.layout.privacy_text_item, parent, false))
                // The indicator's selected state follows whether the group is expanded.
                holder.itemView.findViewById<TintImageView>(ViewIds.privacyIndicator)!!.isSelected = isExpanded
                holder.itemView.findViewById<TextView>(ViewIds.privacyTitle)!!.setText(entries[groupPosition].title)
                holder.itemView
            }
        }

        override fun hasStableIds(): Boolean = false

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

        /**
         * Storing itself in the view's tag lets a recycled convertView be mapped back to its
         * holder.
         */
        class ViewHolder(val itemView: View) {
            init {
                itemView.tag = this
            }
        }
    }

    data class PrivacyEntry @JvmOverloads constructor(val title: Int, val info: Int, val preference: String? = null)
}
