/*
 * Drives an expandable settings list with five fixed sections: a theme picker grid, a wallpaper
 * picker grid, and radio groups for chat text size, emoticon size and contact sort order. Each
 * section has one child row, built in getChildView by inflating a grid or radio group and filling
 * it from that section's entries in the static groups list. The current choices live in mutable
 * properties whose setters call notifyDataSetChanged, so the owner assigns them and the list
 * rebinds to show them as selected or checked. Taps flow out through the listener classes at the
 * end of the file, which either mark the tapped frame selected or read the checked button's tag,
 * then pass the frame id or enum value to the constructor callbacks. Picasso and the emoji manager
 * are injected during construction and are needed whenever a child row is bound.
 */
package com.meldalio.joyn.preferences.ui.widget

import android.content.Context
import android.support.v7.widget.GridLayout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.meldalio.joyn.R
import com.meldalio.joyn.RcsApplication
import com.meldalio.joyn.ResourceIds
import com.meldalio.joyn.ResourceIds.ViewIds.frameImage
import com.meldalio.joyn.ResourceIds.ViewIds.personalizationFramesGrid
import com.meldalio.joyn.ResourceIds.ViewIds.personalizationRadioGroup
import com.meldalio.joyn.contacts.ContactSettings
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter
import com.meldalio.rcslib.ui.mediamenu.EmojiManager
import java.io.File
import javax.inject.Inject

/**
 * Each callback receives what the user picked: the theme and wallpaper callbacks get the tapped
 * entry's frameId, the long-click callback fires on the user's own wallpaper tile, and the three
 * radio callbacks get the enum value stored in the checked button's tag.
 */
class PersonalizationPreferencesAdapter(private val context: Context, private val onThemeClicked: (Int) -> Unit, private val onWallpaperClicked: (Int) -> Unit, private val onUserWallpaperLongClicked: () -> Unit, private val onTextSizeChanged: (ChatTextFormatter.FontSize) -> Unit, private val onEmoticonSizeChanged: (ChatTextFormatter.EmojiSize) -> Unit, private val onContactsOrderChanged: (ContactSettings.SortOrder) -> Unit) : BaseExpandableListAdapter() {

    /**
     * Theme frameId shown as selected; the default 0 matches only the hidden placeholder entry,
     * which never sets a selected state, so no theme tile is highlighted until a real id is
     * assigned.
     */
    var selectedTheme = 0
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    /**
     * Wallpaper frameId shown as selected; the default 1 highlights the bg_wallpaper_default tile.
     */
    var selectedWallpaper = 1
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    /**
     * Also feeds the emoticon labels, which are built with this font size, so changing it redraws
     * those labels too.
     */
    var textSize: ChatTextFormatter.FontSize = ChatTextFormatter.FontSize.MEDIUM
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }
    var emoticonSize: ChatTextFormatter.EmojiSize = ChatTextFormatter.EmojiSize.MEDIUM
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    /**
     * Set by the component injection in init; reading either lateinit property before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var picasso: Picasso
        @Inject set

    lateinit var mediaMenuManager: EmojiManager
        @Inject set

    /**
     * Compared by equality with each sort RadioEntry's data to decide which button starts checked.
     */
    var sortOrder: ContactSettings.SortOrder = ContactSettings.DEFAULT_SORT_ORDER
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    /**
     * A null or blank path drops the frameId 0 tile from the wallpaper grid on the next bind.
     */
    private var userWallpaperPath: String? = null

    /**
     * The rebind makes the custom tile appear, change or disappear at once.
     */
    fun setUserWallpaperPath(path: String?) {
        userWallpaperPath = path
        this.notifyDataSetChanged()
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Runs in the constructor, so both injected properties are set before the list can ask for
        // any child view.
        RcsApplication.getRcsComponent().inject(this)
    }

    override fun getGroup(groupPosition: Int) = groups[groupPosition]

    /**
     * Child rows are not selectable as a whole; interaction happens through the frames and radio
     * buttons inside them.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = false

    override fun hasStableIds(): Boolean = false

    /**
     * Chooses the layout by the section's title resource, reuses convertView through its
     * ViewHolder tag, then clears and refills the grid or radio group so a recycled row never
     * keeps old entries. Reuse works because getChildType returns the group position, so a
     * recycled view always comes from the same section and layout.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        return when (groups[groupPosition].titleRes) {
            R.string.personalization_themes_title, R.string.personalization_wallpapers_title -> {
                val holder = if (convertView != null) convertView.tag as ViewHolder else ViewHolder(inflater.inflate(R.layout.personalization_frames_grid, parent, false))
                // Both frame sections in groups carry a frame list, so the assertion holds for the
                // two titles matched here.
                val frameEntries = groups[groupPosition].frameEntries!!
                if (groups[groupPosition].titleRes == R.string.personalization_themes_title) {
                    holder.itemView.findViewById<GridLayout>(ResourceIds.ViewIds.personalizationFramesGrid)!!.removeAllViews()
                    for (frame in frameEntries) {
                        val frameView = inflater.inflate(R.layout.personalization_frames_grid_item, holder.itemView.findViewById<GridLayout>(ResourceIds.ViewIds.personalizationFramesGrid)!!, false)
                        // A zero drawable marks a placeholder: it is still added to the grid, but
                        // hidden and without a click listener; among the themes this is the
                        // frameId 0 entry.
                        if (frame.frameRes == 0) {
                            frameView.visibility = View.GONE
                        } else {
                            frameView.findViewById<ImageView>(ResourceIds.ViewIds.frameImage)!!.setImageResource(frame.frameRes)
                            // Recomputed from selectedTheme on every bind, e.g. selectedTheme 3
                            // highlights only the entry with frameId 3.
                            frameView.findViewById<ImageView>(ResourceIds.ViewIds.frameImage)!!.isSelected = frame.frameId == selectedTheme
                            frameView.setOnClickListener(FrameSelectClickListener(frame, onThemeClicked, holder))
                        }
                        holder.itemView.findViewById<GridLayout>(ResourceIds.ViewIds.personalizationFramesGrid)!!.addView(frameView)
                    }
                } else {
                    holder.itemView.findViewById<GridLayout>(ResourceIds.ViewIds.personalizationFramesGrid)!!.removeAllViews()
                    for (frame in frameEntries) {
                        val frameView = inflater.inflate(R.layout.personalization_frames_grid_item, holder.itemView.findViewById<GridLayout>(ResourceIds.ViewIds.personalizationFramesGrid)!!, false)

                        // frame id 0 is the slot for the user's own wallpaper, shown only when one is set
                        if (frame.frameId == 0) {
                            // With no path the tile is skipped entirely rather than hidden, so the
                            // grid holds one child fewer.
                            if (userWallpaperPath.isNullOrBlank()) continue
                            // Picasso loads the image file asynchronously into this tile's image
                            // view.
                            picasso.load(File(userWallpaperPath)).into(frameView.findViewById<ImageView>(ResourceIds.ViewIds.frameImage)!!)
                            // Only the custom tile gets a long-click listener.
                            frameView.setOnLongClickListener(FrameLongClickListener(onUserWallpaperLongClicked, holder))
                        } else {
                            frameView.findViewById<ImageView>(ResourceIds.ViewIds.frameImage)!!.setImageResource(frame.frameRes)
                        }
                        // Only entries with a subtitle resource show one; in the wallpaper list
                        // that is just the frameId -1 tile with the create_wallpaper text.
                        if (frame.subtitle != 0) {
                            frameView.findViewById<TextView>(ResourceIds.ViewIds.frameSubtitle)!!.setText(frame.subtitle)
                            frameView.findViewById<TextView>(ResourceIds.ViewIds.frameSubtitle)!!.visibility = View.VISIBLE
                        }
                        frameView.findViewById<ImageView>(ResourceIds.ViewIds.frameImage)!!.isSelected = frame.frameId == selectedWallpaper
                        // Every shown tile, including the custom one and the frameId -1 tile, gets
                        // this click listener, so tapping any of them reports its frameId.
                        frameView.setOnClickListener(FrameActionClickListener(frame, onWallpaperClicked, holder))
                        holder.itemView.findViewById<GridLayout>(ResourceIds.ViewIds.personalizationFramesGrid)!!.addView(frameView)
                    }
                }
                holder.itemView
            }

            R.string.personalization_font_size_title -> {
                val holder = if (convertView != null) convertView.tag as ViewHolder else ViewHolder(inflater.inflate(R.layout.personalization_radio_group, parent, false))
                // The font size, emoticon size and sort sections share one radio layout and one
                // binder; the type of each entry's data decides how its button is labelled and
                // checked.
                holder.bindRadioItems(groups[groupPosition].radioEntries!!)

                holder.itemView
            }
            R.string.personalization_emoticon_size_title -> {
                val holder = if (convertView != null) convertView.tag as ViewHolder else ViewHolder(inflater.inflate(R.layout.personalization_radio_group, parent, false))
                holder.bindRadioItems(groups[groupPosition].radioEntries!!)
                holder.itemView
            }
            R.string.personalization_contacts_sort -> {
                val holder = if (convertView != null) convertView.tag as ViewHolder else ViewHolder(inflater.inflate(R.layout.personalization_radio_group, parent, false))
                holder.bindRadioItems(groups[groupPosition].radioEntries!!)
                holder.itemView
            }
            else -> {
                // Fallback for a title not handled above; each of the five sections in groups
                // matches a branch.
                View(context)
            }
        }
    }

    /**
     * Using the position as the type keeps every type within 0 until getChildTypeCount, as the
     * adapter contract requires, and gives each section its own recycling pool.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int) = groupPosition

    override fun getChildTypeCount() = groups.size

    /**
     * Exactly one child per section: the whole grid or radio group is a single row.
     */
    override fun getChildrenCount(groupPosition: Int) = 1

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Headers reuse convertView through the same ViewHolder tag and only set the title text.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder = if (convertView != null) convertView.tag as ViewHolder else ViewHolder(inflater.inflate(R.layout.personalization_group_item, parent, false))
        holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.personalizationTitle)!!.setText(groups[groupPosition].titleRes)
        return holder.itemView
    }

    /**
     * The single child needs no id or data object; rows are built straight from groups in
     * getChildView.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = 0L

    override fun getGroupCount(): Int = groups.size

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    /**
     * Removes the old buttons and replaces the listener before adding new ones, so a recycled
     * radio row holds exactly the current section's entries.
     */
    private fun ViewHolder.bindRadioItems(radioEntries: List<RadioEntry>) {
        this.itemView.findViewById<RadioGroup>(personalizationRadioGroup)!!.removeAllViews()
        // One listener serves all three radio sections; it routes by the type of the checked
        // button's tag rather than by section.
        this.itemView.findViewById<RadioGroup>(personalizationRadioGroup)!!.setOnCheckedChangeListener(RadioCheckedListener({ funcId -> onTextSizeChanged.invoke(funcId) }, { emojiId -> onEmoticonSizeChanged.invoke(emojiId) }, { orderId -> onContactsOrderChanged.invoke(orderId) }))

        for (item in radioEntries) {
            val rb = inflater.inflate(R.layout.personalization_radio_group_item, this.itemView.findViewById(personalizationRadioGroup), false) as RadioButton
            // The tag carries the enum value that RadioCheckedListener reads back.
            rb.tag = item.data
            when (item.data) {
                is ChatTextFormatter.FontSize -> {
                    rb.text = context.getString(item.labelRes)
                    // Each font option's label is drawn at that option's own size, read in pixels
                    // from its dimension resource.
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension((item.data as ChatTextFormatter.FontSize).sizeRes))
                    rb.isChecked = textSize == item.data
                }
                is ChatTextFormatter.EmojiSize -> {
                    // The label gets a smiley appended and is turned into a spannable using the
                    // current textSize and this entry's emoji size in pixels; e.g. the LARGE entry
                    // always uses EmojiSize.LARGE, whatever textSize is.
                    rb.text = mediaMenuManager.toSpannable("${context.getString(item.labelRes)} :)", ChatTextFormatter.getFontSizePx(textSize), ChatTextFormatter.getEmojiSizePx(item.data as ChatTextFormatter.EmojiSize), false)
                    rb.isChecked = emoticonSize == item.data
                }
                is ContactSettings.SortOrder -> {
                    rb.text = context.getString(item.labelRes)
                    rb.isChecked = sortOrder == item.data
                }
            }
            this.itemView.findViewById<RadioGroup>(personalizationRadioGroup)!!.addView(rb)
        }
    }

    /**
     * Stores itself in the root view's tag, which is how convertView is mapped back to a holder in
     * both getGroupView and getChildView.
     */
    class ViewHolder(val itemView: View) {
        init {
            itemView.tag = this
        }
    }

    /**
     * groups is static, so every adapter instance shows the same sections and entries.
     */
    companion object {

        /**
         * The list order sets each group's position, and getChildType uses that position as the
         * view type. The radio sections pass no frame list, and the frame sections no radio
         * entries.
         */
        private val groups = listOf(
                PickerSection(R.string.personalization_themes_title, listOf(
                        FrameGridEntry(R.drawable.th_theme_selection_light_blue, 1),
                        FrameGridEntry(R.drawable.th_theme_selection_light_gray, 2),
                        FrameGridEntry(R.drawable.th_theme_selection_dark, 3),
                        FrameGridEntry(0, 0),
                        FrameGridEntry(R.drawable.th_theme_selection_light_magenta, 4)

                ), null),
                PickerSection(R.string.personalization_wallpapers_title, listOf(
                        FrameGridEntry(R.drawable.bg_th_chat_create_wallpaper, -1, R.string.create_wallpaper),
                        FrameGridEntry(0, 0),
                        FrameGridEntry(R.drawable.bg_wallpaper_default, 1),
                        FrameGridEntry(R.drawable.bg_th_chat_1, 2),
                        FrameGridEntry(R.drawable.bg_th_chat_2, 3),
                        FrameGridEntry(R.drawable.bg_th_chat_3, 4),
                        FrameGridEntry(R.drawable.bg_th_chat_4, 5),
                        FrameGridEntry(R.drawable.bg_th_chat_5, 6),
                        FrameGridEntry(R.drawable.bg_th_chat_6, 7),
                        FrameGridEntry(R.drawable.bg_th_chat_7, 8),
                        FrameGridEntry(R.drawable.bg_th_chat_8, 9),
                        FrameGridEntry(R.drawable.bg_th_chat_9, 10)
                ), null),
                PickerSection(R.string.personalization_font_size_title, null,
                        listOf(
                                RadioEntry(R.string.personalization_font_size_text_small, ChatTextFormatter.FontSize.SMALL),
                                RadioEntry(R.string.personalization_font_size_text_medium, ChatTextFormatter.FontSize.MEDIUM),
                                RadioEntry(R.string.personalization_font_size_text_large, ChatTextFormatter.FontSize.LARGE)
                        )
                ),
                PickerSection(R.string.personalization_emoticon_size_title, null,
                        listOf(
                                RadioEntry(R.string.personalization_emoticon_size_text_small, ChatTextFormatter.EmojiSize.SMALL),
                                RadioEntry(R.string.personalization_emoticon_size_text_medium, ChatTextFormatter.EmojiSize.MEDIUM),
                                RadioEntry(R.string.personalization_emoticon_size_text_large, ChatTextFormatter.EmojiSize.LARGE)
                        )
                ),
                PickerSection(R.string.personalization_contacts_sort, null,
                        listOf(
                                RadioEntry(R.string.personalization_contacts_sort_first_name, ContactSettings.SortOrder.FirstName),
                                RadioEntry(R.string.personalization_contacts_sort_last_name, ContactSettings.SortOrder.LastName)
                        )
                )
        )
    }
}


/**
 * Finds the checked button by id and dispatches on the type of its tag; a cleared group (checkedId
 * -1) makes findViewById return null, so no branch matches and nothing is called.
 */
private class RadioCheckedListener(private val onTextSizeChanged: (ChatTextFormatter.FontSize) -> Unit, private val onEmoticonSizeChanged: (ChatTextFormatter.EmojiSize) -> Unit, private val onContactsOrderChanged: (ContactSettings.SortOrder) -> Unit) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (group.findViewById<RadioButton>(checkedId)?.tag) {
            is ContactSettings.SortOrder -> {
                onContactsOrderChanged.invoke(group.findViewById<RadioButton>(checkedId)!!.tag as ContactSettings.SortOrder)
            }
            is ChatTextFormatter.EmojiSize -> {
                onEmoticonSizeChanged.invoke(group.findViewById<RadioButton>(checkedId)!!.tag as ChatTextFormatter.EmojiSize)
            }
            is ChatTextFormatter.FontSize -> {
                onTextSizeChanged.invoke(group.findViewById<RadioButton>(checkedId)!!.tag as ChatTextFormatter.FontSize)
            }
        }
    }
}

/**
 * Clears the selected state on every tile's image, marks the tapped tile, then reports its
 * frameId, so the highlight moves at once without waiting for a rebind.
 */
private class FrameActionClickListener(private val frame: FrameGridEntry, private val onWallpaperClicked: (Int) -> Unit, private val holder: PersonalizationPreferencesAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {

        for (i in 0 until (holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).childCount) {
            // Children without a frame image are skipped before clearing.
            if ((holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).getChildAt(i).findViewById<ImageView>(frameImage) != null)
                (holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).getChildAt(i).findViewById<ImageView>(frameImage)!!.isSelected = false
        }
        v?.findViewById<ImageView>(frameImage)!!.isSelected = true
        onWallpaperClicked.invoke(frame.frameId)
    }
}

/**
 * Same clear-then-select steps as the wallpaper listener, but for theme tiles and the theme
 * callback; the hidden placeholder never gets this listener.
 */
private class FrameSelectClickListener(private val frame: FrameGridEntry, private val onThemeClicked: (Int) -> Unit, private val holder: PersonalizationPreferencesAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {

        for (i in 0 until (holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).childCount) {
            if ((holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).getChildAt(i).findViewById<ImageView>(frameImage) != null)
                (holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).getChildAt(i).findViewById<ImageView>(frameImage)!!.isSelected = false
        }
        v?.findViewById<ImageView>(frameImage)!!.isSelected = true
        onThemeClicked.invoke(frame.frameId)
    }
}

/**
 * Attached only to the user's own wallpaper tile; it marks that tile selected, then fires the
 * long-click callback.
 */
private class FrameLongClickListener(private val onUserWallpaperLongClicked: () -> Unit, private val holder: PersonalizationPreferencesAdapter.ViewHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        for (i in 0 until (holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).childCount) {
            if ((holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).getChildAt(i).findViewById<ImageView>(frameImage) != null)
                (holder.itemView.findViewById<GridLayout>(personalizationFramesGrid)!!).getChildAt(i).findViewById<ImageView>(frameImage)!!.isSelected = false
        }
        v?.findViewById<ImageView>(frameImage)!!.isSelected = true
        onUserWallpaperLongClicked.invoke()
        // Returning false leaves the long press unconsumed, so the framework can still deliver the
        // tile's ordinary click when the finger lifts.
        return false
    }

}
