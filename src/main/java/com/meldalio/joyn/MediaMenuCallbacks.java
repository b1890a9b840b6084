/*
 * Supplies pixel sizes to the emoji menu. Emoji width and height follow the user's text size and
 * emoticon size preferences, span sizes are fixed at the medium presets, and the expanded height
 * comes from a dimension resource.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

final class MediaMenuCallbacks implements EmojiManager.Sizes {
    final AppModule module;
    final Context context;

    MediaMenuCallbacks(AppModule module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public final int getEmojiWidth() {
        // Width uses a font size, not an emoji size, so emoji match the width of text at the
        // chosen text size. The preference is read on each call, so a changed setting applies
        // without rebuilding anything.
        return ChatTextFormatter.getFontSizePx(ChatTextFormatter.FontSize.fromLabel(JoynPreferences.getTextSize(context)));
    }

    @Override
    public final int getEmojiHeight() {
        return ChatTextFormatter.getEmojiSizePx(ChatTextFormatter.EmojiSize.fromLabel(JoynPreferences.getEmoticonSize(context)));
    }

    @Override
    public final int getSpanWidth() {
        // Span sizes ignore the user preferences and always use the medium presets.
        return ChatTextFormatter.getFontSizePx(ChatTextFormatter.FontSize.MEDIUM);
    }

    @Override
    public final int getSpanHeight() {
        return ChatTextFormatter.getEmojiSizePx(ChatTextFormatter.EmojiSize.MEDIUM);
    }

    @Override
    public final int getExpandedHeight() {
        // Always the portrait height, whatever the current orientation.
        return context.getResources().getDimensionPixelSize(R.dimen.keyboard_overlay_menu_height_portrait);
    }
}
