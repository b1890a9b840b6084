/*
 * Holds two string constants, computed once at class load from ChatTextFormatter's default emoji
 * and font sizes.
 */
package com.meldalio.joyn;

import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;

public final class WidgetStrings {
    public static final String firstWidgetLabel = String.valueOf(ChatTextFormatter.DEFAULT_EMOJI_SIZE);
    public static final String secondWidgetLabel = String.valueOf(ChatTextFormatter.DEFAULT_FONT_SIZE);
}
