/*
 * Turns plain text into a SpannableStringBuilder in which emoji keys are drawn as images, using a
 * character trie built from emoji keys and character sequences. addEmoji, addEmojiSequence and
 * addCharacterSequence each build a linear chain with SequenceBuilder and a TrieBuilderStep and
 * merge it under the shared root, so chains with a common prefix share nodes. toSpannable walks
 * the text through that trie, sets an image span over each whole-word match using drawables from a
 * size-bounded cache, and returns an EmojiSpannableBuilder when the text holds only emoji and
 * whitespace.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;

import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.files.SizedLruCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class EmojiTextParser {

    /**
     * Decides which node type each key character becomes; buildNodes calls addFirst for the first
     * character, addLast for the last and addMiddle for those between.
     */
    abstract static class TrieBuilderStep {
        final SequenceBuilder builder;

        TrieBuilderStep(SequenceBuilder builder) {
            this.builder = builder;
        }

        abstract void addFirst(char c);

        abstract void addMiddle(char c);

        abstract void addLast(char c);
    }

    /**
     * Collects one linear chain: the first appended node becomes the root and each later node is
     * added as the only child of the previous one.
     */
    static final class SequenceBuilder {
        private TrieNode root;
        private TrieNode tail;

        private SequenceBuilder() {
        }


        final SequenceBuilder appendChar(char c) {
            appendNode(new TrieNode(c));
            return this;
        }

        void appendNode(TrieNode node) {
            if (root == null) {
                root = node;
            } else {
                tail.addChild(node);
            }
            tail = node;
        }

        /**
         * Rejects null, empty or whitespace-only keys with a RuntimeException and works on the
         * trimmed key; "abc" gives addFirst('a'), addMiddle('b'), addLast('c'), while a
         * one-character key gets only addFirst. Returns the chain's first node.
         */
        private static TrieNode buildNodes(String key, TrieBuilderStep step) {
            if (TextUtils.isEmpty(key) || TextUtils.getTrimmedLength(key) == 0) {
                throw new RuntimeException("Invalid parameters");
            }

            char[] chars = key.trim().toCharArray();

            step.addFirst(chars[0]);
            for (int i = 1; i < chars.length; i++) {
                if (i == chars.length - 1) {
                    step.addLast(chars[i]);
                } else {
                    step.addMiddle(chars[i]);
                }
            }
            return step.builder.root;
        }

        private static TrieNode buildSequence(String key, MenuItem2 emoji) {
            return buildNodes(key, new EmojiNodeBuilderStep(new SequenceBuilder(), emoji));
        }


    }

    /**
     * Loads drawables by resource id, caches them, and hands out a fresh copy with its own bounds
     * on each request.
     */
    private static final class DrawableCache {
        private Context context = null;
        private DrawableSizeCache cache;

        DrawableCache(Context context) {
            this.context = context;
            this.cache = new DrawableSizeCache();
        }

        public final Drawable getDrawable(@DrawableRes int drawableId, int width, int height) {
            Drawable d;
            if (cache.contains(drawableId)) {
                d = (Drawable) cache.get(drawableId);
            } else {
                try {
                    d = ContextCompat.getDrawable(context, drawableId);
                } catch (Exception e) {
                    // When the context lookup throws, the resource is loaded as a support vector
                    // drawable instead.
                    d = VectorDrawableCompat.create(context.getResources(), drawableId, null);
                }
                cache.put(drawableId, d);
            }

            // A negative size falls back to the drawable's intrinsic size, per dimension.
            if (width < 0) {
                width = d.getIntrinsicWidth();
            }
            if (height < 0) {
                height = d.getIntrinsicHeight();
            }

            // A new drawable from the shared constant state is returned, so setting bounds here or
            // later in toSpannable leaves the cached instance untouched.
            d = d.getConstantState().newDrawable();
            d.setBounds(0, 0, width, height);
            return d;
        }

        private static final class DrawableSizeCache extends SizedLruCache {

            DrawableSizeCache() {
                // The budget is a twentieth of the maximum heap in bytes, about 12.8 MB for a 256
                // MB heap, measured by sizeOf.
                super(Runtime.getRuntime().maxMemory() / 20);
            }

            @Override
            public final long sizeOf(Object o) {

                // Bitmaps count their actual bytes and vectors three bytes per pixel of intrinsic
                // size, so a 64 by 64 vector counts 12288; any other drawable type throws
                // IllegalArgumentException.
                Drawable drawable = (Drawable) o;
                if (drawable == null) {
                    return 0;
                }

                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }

                int width;
                int height;

                if (drawable instanceof VectorDrawableCompat) {

                    VectorDrawableCompat vectorDrawable = (VectorDrawableCompat) drawable;
                    width = vectorDrawable.getIntrinsicWidth();
                    height = vectorDrawable.getIntrinsicHeight();
                } else {
                    // Before Lollipop the platform vector class is not checked, so any drawable
                    // reaching here on those levels is rejected.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                            || !(drawable instanceof VectorDrawable)) {
                        throw new IllegalArgumentException("unsupported drawable type");
                    }
                    VectorDrawable wrappedDrawable = (VectorDrawable) drawable;
                    width = wrappedDrawable.getIntrinsicWidth();
                    height = wrappedDrawable.getIntrinsicHeight();
                }

                // RGB888
                return width * height * 3;
            }


        }
    }

    /**
     * Stores its key lowercased and lowercases each looked-up character, so 'A' and 'a' reach the
     * same child.
     */
    static class CaseInsensitiveNode extends TrieNode {
        CaseInsensitiveNode(char c) {
            super(Character.toLowerCase(c));
        }

        @Override
        public final boolean hasChild(char c) {
            return super.hasChild(Character.toLowerCase(c));
        }

        @Override
        public final TrieNode getChild(char c) {
            return super.getChild(Character.toLowerCase(c));
        }
    }

    /**
     * Marks the end of a character sequence; toSpannable stays on it, consuming input, until a
     * character in its variant set appears. Variant tests are exact, with no case folding.
     */
    static final class CharacterSetNode extends CaseInsensitiveNode {
        private Set<Character> variants = new HashSet<>();

        CharacterSetNode(char c, Character... otherVariants) {
            super(c);
            Collections.addAll(this.variants, otherVariants);
        }

        final boolean isVariant(char c) {
            return variants.contains(c);
        }
    }

    /**
     * Root of the trie; it matches no character itself and every added chain hangs below it.
     */
    private TrieNode rootNode = createRootNode();
    private DrawableCache drawableCache;
    /**
     * Always false here, so spans are created without the emoji's key.
     */
    private boolean useEmojiNames;

    EmojiTextParser(Context context) {
        drawableCache = new DrawableCache(context);
        useEmojiNames = false;
    }

    private static TrieNode createRootNode() {
        return new TrieNode();
    }

    private void addTrieNode(TrieNode node) {
        if (rootNode == null) {
            rootNode = createRootNode();
        }
        rootNode.addChild(node);
    }

    /**
     * Applies textSize to the whole text, then scans it once; lastWordStart marks where the
     * current match began and unnecessarySpaces counts characters inside matches or whitespace.
     * With a trie ':' then ')' terminal, ":)" descends twice, a span covers 0 to 2 and the count
     * reaches 2, equal to the length, so the text is emoji-only.
     */
    public final SpannableStringBuilder toSpannable(String text, int textSize, int emojiSize, boolean allowBigEmojis) {
        int lastWordStart = 0;

        TrieNode current = rootNode;
        SpannableStringBuilder builder;
        builder = (
                new SpannableStringBuilder())
                .append(text);

        builder.setSpan(new AbsoluteSizeSpan(textSize), 0, builder.length(), 0);

        VerticalImageSpan span = null;
        char[] chars = text.toCharArray();
        char c;
        int unnecessarySpaces = 0;

        int i = 0;
        while (i < chars.length) {
            c = chars[i];

            // Inside a character sequence, characters are consumed without output until a variant
            // appears; scanning then restarts at the root just after the variant.
            if (current instanceof CharacterSetNode) {
                i++;
                if (!((CharacterSetNode) current).isVariant(c)) {
                    continue;
                }
                // variant reached, start again at the root
                current = rootNode;
                lastWordStart = i;
            } else {
                if (current.hasChild(c)) {
                    // can go deeper
                    i++;
                    current = current.getChild(c);
                    if (current.isTerminal()) {
                        // A shorter match found earlier on this path is replaced, because span
                        // survives while descending and is cleared only after a step that does not
                        // descend.
                        if (span != null) {
                            builder.removeSpan(span);
                        }
                        // A visible emoji whose match touches a non-space, non-newline character
                        // on either side is a partial word: it gets no span and the count drops by
                        // the match length. Non-visible items get a span even inside a word.
                        MenuItem2 item = (MenuItem2) ((TerminalNode) current).getValue();

                        // skip if partial word
                        if (item.isVisible()
                                && ((lastWordStart != 0 && chars[lastWordStart - 1] != ' ' && chars[lastWordStart - 1] != '\n')
                                || (i != text.length() && chars[i] != ' ' && chars[i] != '\n'))) {
                            // skip partial words
                            unnecessarySpaces -= i - lastWordStart;
                        } else {
                            @DrawableRes int drawableId = item.getIconRes();

                            String emojiContent = item.getKey();

                            // Each emoji is drawn at emojiSize by emojiSize.
                            Drawable drawable = drawableCache.getDrawable(drawableId, emojiSize, emojiSize);
                            if (drawable == null) {
                                span = null;
                            } else {
                                if (useEmojiNames) {
                                    span = new VerticalImageSpan(drawable, emojiContent);
                                } else {
                                    span = new VerticalImageSpan(drawable);
                                }

                                builder.setSpan(span, lastWordStart, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        // A terminal without children ends the match; one with children keeps
                        // descending, so a longer key can replace this span.
                        if (!current.hasChildren()) {
                            current = rootNode;
                            lastWordStart = i;
                            span = null;
                        }
                    }
                    // Every character that descends the trie counts toward the emoji-only total.
                    unnecessarySpaces++;
                    continue;
                }

                // node has no such child, backtrack
                if (i > lastWordStart) {
                    // word end
                    lastWordStart = i;
                }
                // A span set earlier on this path counts the failing character too.
                if (span != null) {
                    unnecessarySpaces++;
                }
                i++;

                // The failing character is tried again from the root as the start of a new match;
                // if the root has no child for it, the next match starts after it.
                current = rootNode;
                if (current.hasChild(c)) {
                    // check if there is a child node for the current char
                    current = current.getChild(c);
                } else {
                    lastWordStart = i;
                }
                // Whitespace counts as well, so emoji separated by spaces or newlines still count
                // as emoji-only.
                if (c == ' ' || c == '\n') {
                    // beginning of a word, spaces ain't wasted at all!
                    unnecessarySpaces++;
                }
            }
            // Clearing span after a non-descending step keeps an older span from being removed by
            // a later match.
            span = null;
        }

        ImageSpan[] realSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
        // Any character outside matches and whitespace, or no image span at all, returns the text
        // as built.
        if (builder.length() > unnecessarySpaces || realSpans == null || realSpans.length <= 0) {
            return builder;
        }

        // Emoji-only text with at most five images is drawn at double size, e.g. emojiSize 40
        // gives 80 by 80 bounds; with more images they keep their size.
        if (allowBigEmojis && realSpans.length <= 5) {
            for (ImageSpan s : realSpans) {
                s.getDrawable().setBounds(0, 0, 2 * emojiSize, 2 * emojiSize);
            }

            return new EmojiSpannableBuilder(builder, true);
        }

        return new EmojiSpannableBuilder(builder, false);
    }


    /**
     * Find the emoji defined by the given key.
     *
     * @param eventKey the emoji key
     * @return the MenuItem2 or null
     */
    final MenuItem2 findEmoji(String eventKey) {
        // Returns the emoji only when the node reached at the end is terminal; otherwise null.
        TrieNode current = rootNode;
        for (char c : eventKey.toCharArray()) {
            if (current.hasChild(c)) {
                current = current.getChild(c);
            }
        }

        if (current.isTerminal()) {
            return (MenuItem2) ((TerminalNode) current).getValue();
        }
        return null;
    }

    final void addEmoji(MenuItem2 emoji) {
        String key = emoji.getKey();
        // One-character keys become a single TerminalNode, because buildSequence calls addLast
        // only from the second character on; an empty key throws from charAt.
        if (key.length() > 1) {
            addTrieNode(SequenceBuilder.buildSequence(key, emoji));
        } else {
            addTrieNode(new TerminalNode(key.charAt(0), emoji));
        }
    }

    final void addEmojiSequence(String key, MenuItem2 emoji) {
        addTrieNode(SequenceBuilder.buildSequence(key, emoji));
    }

    /**
     * A one-character key yields a single case-insensitive node with no variant set.
     */
    final void addCharacterSequence(String key, Character... variants) {
        addTrieNode(SequenceBuilder.buildNodes(key, new CharacterSetBuilderStep(new SequenceBuilder(), variants)));
    }



    /**
     * Trie node keyed by one character, with its child map created on the first add.
     */
    static class TrieNode {
        private Map<Character, TrieNode> children;
        private char key;

        private TrieNode() {
            // The root uses a space as its key, but it is never looked up by that key.
            this.key = ' ';
        }

        private TrieNode(char key) {
            this.key = key;
        }

        private void addChild(TrieNode child) {
            if (children == null) {
                children = new HashMap<>();
            }

            // On a key clash a non-terminal newcomer hands its children to the existing node and
            // is dropped, while a terminal newcomer takes the existing node's children and
            // replaces it; this recurses, so "ab" then "ac" leaves one 'a' with children 'b' and
            // 'c'.
            if (children.containsKey(child.key)) {
                // check for terminal
                TrieNode target = children.get(child.key);
                if (!child.isTerminal()) {
                    if (CollectionUtils.isNotEmpty(child.children)) {
                        for (TrieNode n : child.children.values()) {
                            target.addChild(n);
                        }
                    }

                    return;
                } else {
                    if (CollectionUtils.isNotEmpty(target.children)) {
                        for (TrieNode n : target.children.values()) {
                            child.addChild(n);
                        }
                    }
                }
            }
            children.put(child.key, child);
        }

        public boolean isTerminal() {
            return false;
        }

        /**
         * False when no children exist, so leaves never need a map.
         */
        public boolean hasChild(char c) {
            return CollectionUtils.isNotEmpty(children) && children.containsKey(c);
        }

        public TrieNode getChild(char c) {
            if (children == null) {
                return null;
            }

            return children.get(c);
        }

        final boolean hasChildren() {
            return CollectionUtils.isNotEmpty(children);
        }
    }

    /**
     * Last node of an emoji key; toSpannable and findEmoji cast its value to MenuItem2.
     */
    static final class TerminalNode<T> extends TrieNode {

        private T value;

        TerminalNode(char key, T value) {
            super(key);
            this.value = value;
        }

        @Override
        public final boolean isTerminal() {
            return true;
        }

        public final T getValue() {
            return value;
        }
    }
}
