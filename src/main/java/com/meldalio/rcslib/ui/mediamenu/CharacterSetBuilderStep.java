/*
 * Builds a trie chain for a character sequence in which every node matches case-insensitively and
 * the last node is a CharacterSetNode carrying the given variants, so after matching it the parser
 * skips input until a variant appears.
 */
package com.meldalio.rcslib.ui.mediamenu;

final class CharacterSetBuilderStep extends EmojiTextParser.TrieBuilderStep {
    final Character[] variants;

    CharacterSetBuilderStep(EmojiTextParser.SequenceBuilder builder, Character[] variants) {
        super(builder);
        this.variants = variants;
    }

    @Override
    final void addFirst(char c) {
        EmojiTextParser.CaseInsensitiveNode first = new EmojiTextParser.CaseInsensitiveNode(c);

        builder.appendNode(first);
    }

    @Override
    final void addMiddle(char c) {
        builder.appendNode(new EmojiTextParser.CaseInsensitiveNode(c));
    }

    @Override
    final void addLast(char c) {
        // Only the last node gets the variant set; its parent lowercases each character before
        // looking it up.
        builder.appendNode(new EmojiTextParser.CharacterSetNode(c, variants));
    }
}
