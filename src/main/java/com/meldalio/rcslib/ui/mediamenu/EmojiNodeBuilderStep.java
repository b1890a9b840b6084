/*
 * Builds the trie chain for an emoji key: every character but the last becomes a plain node
 * matched exactly, and the last becomes a TerminalNode carrying the emoji.
 */
package com.meldalio.rcslib.ui.mediamenu;

import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;

final class EmojiNodeBuilderStep extends EmojiTextParser.TrieBuilderStep {
    final MenuItem2 emoji;

    EmojiNodeBuilderStep(EmojiTextParser.SequenceBuilder builder, MenuItem2 emoji) {
        super(builder);
        this.emoji = emoji;
    }

    @Override
    final void addFirst(char c) {
        builder.appendChar(c);
    }

    @Override
    final void addMiddle(char c) {
        builder.appendChar(c);
    }

    @Override
    final void addLast(char c) {
        // Never called for a one-character key, whose chain would then end without a terminal;
        // addEmoji handles such keys itself.
        builder.appendNode(new EmojiTextParser.TerminalNode(c, emoji));
    }
}
