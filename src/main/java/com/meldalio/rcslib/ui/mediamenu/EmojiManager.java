/*
 * Loads emoji and emoticon data once, at initialize, into a single static instance. The
 * constructor builds a Picasso with an emoji request handler and memory cache, registers emoticon
 * codes and emoji from the bundled JSON with an EmojiTextParser, then restores recent emoji and
 * stickers from SharedPreferences. Static accessors read that instance and return empty or default
 * values with a warning when initialize has not run. Text is turned into spans through the parser,
 * sized from the Sizes given at start-up. Recent lists are edited in memory, announced with an
 * EventBus post, and written back to preferences at once.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.meldalio.rcslib.R;
import com.google.gson.stream.JsonReader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.ui.mediamenu.item.MenuDivider;
import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;
import com.meldalio.rcslib.ui.mediamenu.item.MenuSpacer;
import com.meldalio.rcslib.utils.media.SpanFormatter;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * A relatively expensive instance that handles emoji.
 */
public final class EmojiManager implements SpanFormatter {

    /**
     * Provides information regarding sizes of various emoji tiles.
     */
    public interface Sizes {

        /**
         * @return Standard emoji width.
         */
        public int getEmojiWidth();

        /**
         * @return Standard emoji height.
         */
        public int getEmojiHeight();

        /**
         * @return Emoji width when used as a span.
         */
        public int getSpanWidth();

        /**
         * @return Emoji height when used as a span.
         */
        public int getSpanHeight();

        /**
         * @return Height of the expanded menu.
         */
        public int getExpandedHeight();
    }

    /**
     * Replaced on every initialize call; every static accessor reads it and falls back when it is
     * null.
     */
    private static EmojiManager instance;

    /**
     * Maps a category name to its top-level emoji, with tone variants nested under their parent
     * instead. The "recent" entry is set by loadRecentEmoji, not from the JSON.
     */
    private Map<String, List<MenuItem2>> emojisByCategory;
    /**
     * Most-recent-first sticker list, capped at eight by addToRecentStickers.
     */
    private List<Uri> recentStickers;

    private EmojiTextParser emojiParser;

    private List<EmojiCategory> emojiMenus;
    private SharedPreferences preferences;
    private Sizes sizes;
    private Picasso picasso;

    /**
     * Loads everything synchronously, and the order matters. The parser must exist before
     * loadEmoticons and loadEmojiData register sequences in it. loadRecentEmoji runs after them
     * because it resolves saved codes through the parser and puts into the map that loadEmojiData
     * created.
     */
    private EmojiManager(Context context, SharedPreferences prefs, Sizes sizes) {
        preferences = prefs;
        this.sizes = sizes;

        EmojiRequestHandler emojiRequestHandler = new EmojiRequestHandler(context);
        // The memory cache is sized as 1800 times the per-bitmap byte count that the emoji request
        // handler reports.
        LruCache lruCache = new LruCache(1800 * emojiRequestHandler.getBitmapByteCount());
        picasso = new Picasso.Builder(context)
                .addRequestHandler(emojiRequestHandler)
                .memoryCache(lruCache)
                .build();

        // Start time for the load-duration log below, which also reports the cache's current size.
        long start = System.currentTimeMillis();

        emojiParser = new EmojiTextParser(context);
        loadEmoticons(context);
        loadEmojiData(context);
        loadRecentEmoji();
        loadRecentStickers();
        Timber.i("Loaded in %d, cache size=%d", System.currentTimeMillis() - start, lruCache.size());
    }

    /**
     * Gets height of the expanded menu.
     *
     * @return Height of the expanded menu.
     */
    public static int getMenuExpandedHeight() {
        // Returns 0 rather than a height until initialize has run.
        if (instance == null) {
            Timber.w("getMenuExpandedHeight() Manager not initialized!");
            return 0;
        }
        return instance.sizes.getExpandedHeight();
    }

    /**
     * Reads a static int field by name through reflection, such as R.drawable's field for a
     * drawable name; for a static field, the object passed to getInt is ignored. Any failure,
     * including a missing field, becomes a RuntimeException.
     */
    private static int getResourceId(String resourceName, Class<?> resourceType) {
        try {
            Field idField = resourceType.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: " + resourceName + " / " + resourceType, e);
        }
    }

    /**
     * Converts a single emoji into a spannable string.
     *
     * @return Converted string.
     */
    static Spanned singleEmojiToMarkup(MenuItem2 emoji) {
        if (instance == null) {
            Timber.w("singleEmojiToMarkup() Manager not initialized!");
            return new SpannedString("");
        }
        // Renders the emoji's key at span size, with replaceNonEmoticons false.
        return instance.toSpannable(emoji.getKey(), instance.sizes.getSpanWidth(), instance.sizes.getSpanHeight(), false);
    }

    public static Picasso getPicasso(Context context) {
        // Before initialize this falls back to Picasso's shared instance instead of the one built
        // in the constructor.
        if (instance == null) {
            Timber.w("getPicasso() Manager not initialized!");
            return Picasso.with(context);
        }
        return instance.picasso;
    }

    /**
     * Returns the first emoji whose title followed by "_tone" is a prefix of key, else null; for
     * key "hand_tone2", an emoji titled "hand" matches. Only emoji already in the list are
     * searched, so a parent must come before its tones in the JSON for them to be nested.
     */
    private static MenuItem2 findToneVariant(List<MenuItem2> emojis, String key) {
        for (MenuItem2 emoji : emojis) {
            if (key.startsWith(emoji.getTitle() + "_tone")) {
                return emoji;
            }
        }
        return null;
    }

    /**
     * Builds a new instance on each call, re-reading all assets and preferences, and replaces the
     * previous one.
     */
    public static EmojiManager initialize(Context context, SharedPreferences prefs, Sizes sizes) {
        instance = new EmojiManager(context, prefs, sizes);
        return instance;
    }

    /**
     * Gets emoji of the given category.
     *
     * @return Emoji of the category.
     */
    static List<MenuItem2> getEmojisForCategory(String category) {
        if (instance == null) {
            Timber.w("getEmojisForCategory() Manager not initialized!");
            return Collections.emptyList();
        }
        // Returns null for a category name that is not in the map.
        return instance.emojisByCategory.get(category);
    }

    /**
     * Adds sticker to recently used stickers.
     *
     * @param sticker Sticker to add.
     */
    public static void addToRecentStickers(Uri sticker) {
        if (instance == null) {
            Timber.w("addToRecentStickers() Manager not initialized!");
            return;
        }

        // Move-to-front with a cap of eight, matched by Uri equality; an existing entry is removed
        // first so it is never listed twice. With eight stickers, re-adding the fourth keeps
        // eight; adding a new one makes nine, and the ninth is cleared.
        int i = instance.recentStickers.indexOf(sticker);
        if (i != -1) {
            instance.recentStickers.remove(i);
        }
        instance.recentStickers.add(0, sticker);
        if (instance.recentStickers.size() > 8) {
            instance.recentStickers.subList(8, instance.recentStickers.size()).clear();
        }
        // Subscribers are notified before the change is saved to preferences.
        EventBus.getDefault().post(new MenuSpacer());
        if (instance == null) {
            Timber.w("storeRecentStickers() Manager not initialized!");
            return;
        }

        // Saved as a string set, so the order read back by loadRecentStickers follows the set's
        // iteration, not recency.
        Set<String> stored = new HashSet<>();
        for (Uri recent : instance.recentStickers) {
            stored.add(recent.toString());
        }

        instance.preferences.edit().putStringSet("pref_recent_stickers", stored).apply();
    }

    /**
     * Gets emoji categories.
     *
     * @return Emoji categories.
     */
    static List<EmojiCategory> getEmojiMenus() {
        if (instance == null) {
            Timber.w("getEmojiMenus() Manager not initialized!");
            return Collections.emptyList();
        }
        return instance.emojiMenus;
    }

    /**
     * The codes array and the assets typed array are parallel by index, so every code in entry i
     * maps to image i. An entry like "a b" registers two codes sharing one image, and an entry
     * with no image id is logged once per code and skipped.
     */
    private void loadEmoticons(Context context) {
        String[] codes = context.getResources().getStringArray(R.array.emoticon_map_codes);
        TypedArray images = context.getResources().obtainTypedArray(
                R.array.emoticon_map_assets);
        Pattern splitter = Pattern.compile(" ");
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] != null) {
                for (String code : splitter.split(codes[i])) {
                    if (code.length() > 0) {
                        int imageResourceId = images.getResourceId(i, -1);
                        if (imageResourceId != -1) {
                            emojiParser.addEmojiSequence(code, new MenuItem2(
                                    "", code, imageResourceId, true));
                        } else {
                            Timber.w("Problem loading emoticon with code %s", code);
                        }
                    }
                }
            }
        }
        // The TypedArray must be recycled once read and not used afterwards.
        images.recycle();
        emojiParser.addCharacterSequence("http://", ' ', '\n');
        emojiParser.addCharacterSequence("HTTP://", ' ', '\n');
    }

    /**
     * Adds emoji to "recently used" category.
     *
     * @param emoji Emoji to add.
     */
    static void addToRecentEmoji(MenuItem2 emoji) {
        if (instance == null) {
            Timber.w("addToRecentEmoji() Manager not initialized!");
            return;
        }

        // Relies on loadRecentEmoji having put the "recent" list. The list is edited in place, so
        // getEmojisForCategory("recent") sees the changes.
        List<MenuItem2> recents = instance.emojisByCategory.get("recent");
        // Uses the same move-to-front rule as stickers but caps at 24; indexOf relies on
        // MenuItem2's equals.
        int i = recents.indexOf(emoji);
        if (i != -1) {
            recents.remove(i);
        }
        recents.add(0, emoji);
        if (recents.size() > 24) {
            recents.subList(24, recents.size()).clear();
        }
        EventBus.getDefault().post(new MenuDivider());
        if (instance == null) {
            Timber.w("storeRecentEmoji() Manager not initialized!");
            return;
        }

        // Each key is followed by "%&", so keys a and b give "a%&b%&"; when loadRecentEmoji reads
        // it back, String.split drops the trailing empty piece.
        StringBuilder result = new StringBuilder();
        for (MenuItem2 recent : recents) {
            result.append(recent.getKey()).append("%&");
        }

        instance.preferences.edit().putString("pref_recents_emoticons", result.toString()).apply();
    }

    /**
     * Turns dash-separated hex code points into a string, so "1f44d" gives the single code point
     * U+1F44D and each dash starts another one. A non-hex piece throws NumberFormatException.
     */
    private static String decodeCodePoints(String unicode) {
        StringBuilder codePoints = new StringBuilder();
        for (String code : unicode.trim().split("-")) {
            codePoints.appendCodePoint(Integer.parseInt(code, 16));
        }
        return codePoints.toString();
    }

    /**
     * Reads a JSON object keyed by emoji name, using only "unicode" and "category" from each entry
     * and skipping entries that lack either. Each kept emoji gets a drawable named emojione_ plus
     * its unicode with dashes as underscores. It is then filed under its category or nested under
     * a tone parent, and registered with the parser. An IOException is logged and ends the load,
     * but a missing drawable throws out of the constructor.
     */
    private void loadEmojiData(Context context) {
        JsonReader emojiMapping = null;
        try {
            // Fixed tab order of categories; "recent" comes first and is filled from preferences,
            // not from the JSON.
            emojiMenus = new java.util.ArrayList<>();
            emojiMenus.add(new EmojiCategory("recent", R.drawable.emojione_category_recent));
            emojiMenus.add(new EmojiCategory("people", R.drawable.emojione_category_people));
            emojiMenus.add(new EmojiCategory("nature", R.drawable.emojione_category_nature));
            emojiMenus.add(new EmojiCategory("food", R.drawable.emojione_category_foods));
            emojiMenus.add(new EmojiCategory("activity", R.drawable.emojione_category_activity));
            emojiMenus.add(new EmojiCategory("travel", R.drawable.emojione_category_travel));
            emojiMenus.add(new EmojiCategory("objects", R.drawable.emojione_category_objects));
            emojiMenus.add(new EmojiCategory("symbols", R.drawable.emojione_category_symbols));
            emojiMenus.add(new EmojiCategory("flags", R.drawable.emojione_category_flags));

            emojisByCategory = new HashMap<>();

            emojiMapping = new JsonReader(new InputStreamReader(
                    context.getAssets().open("emojione/emoji.json"), "UTF-8"));
            emojiMapping.beginObject();
            // On API 21 the drawable id is found by name through Resources.getIdentifier; on other
            // API levels it is found by reflection on R.drawable.
            boolean lookUpIdByName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
            while (emojiMapping.hasNext()) {
                String key = emojiMapping.nextName();
                String unicode = null, category = null;

                emojiMapping.beginObject();
                while (emojiMapping.hasNext()) {
                    String dataKey = emojiMapping.nextName();
                    if (TextUtils.equals(dataKey, "unicode")) {
                        unicode = emojiMapping.nextString();
                    } else if (TextUtils.equals(dataKey, "category")) {
                        category = emojiMapping.nextString();
                    } else {
                        emojiMapping.skipValue();
                    }
                }
                if (category != null && unicode != null) {
                    int emojiResId;
                    if(lookUpIdByName) {
                        String resName = String.format("emojione_%s", unicode.replace("-", "_"));
                        emojiResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                        // getIdentifier returns 0 when no such resource exists.
                        if (emojiResId == 0) {
                            throw new RuntimeException("No resource ID found for: " + resName);
                        }
                    }
                    else {
                         emojiResId = getResourceId(
                                 String.format("emojione_%s", unicode.replace("-", "_")),
                                 R.drawable.class);
                    }
                    String emojiForKey = decodeCodePoints(unicode);
                    MenuItem2 emoji = new MenuItem2(key, emojiForKey, emojiResId, false);

                    MenuItem2 parent;
                    // A "_tone" key is nested only when its parent is found in the same category;
                    // otherwise it is added as a normal top-level emoji.
                    if (key.contains("_tone") && (parent = findToneVariant(emojisByCategory.get(category), key)) != null) {
                        parent.addChild(emoji);
                    } else {
                        if (!emojisByCategory.containsKey(category)) {
                            emojisByCategory.put(category, new ArrayList<MenuItem2>());
                        }
                        emojisByCategory.get(category).add(emoji);
                    }
                    // Tone variants are registered with the parser too, so they still render in
                    // text.
                    emojiParser.addEmoji(emoji);
                }
                // Closes this entry's object so the reader is positioned at the next emoji name.
                emojiMapping.endObject();
            }
        } catch (IOException e) {
            Timber.e(e, "Problem loading emoji");
        } finally {
            // Closing the JsonReader also closes the asset stream it wraps.
            if (emojiMapping != null) {
                try {
                    emojiMapping.close();
                } catch (IOException e) {
                    Timber.w(e, "Problem closing emoji data");
                }
            }
        }
    }

    static boolean hasRecentEmoji() {
        if (instance == null) {
            Timber.w("hasRecentEmoji() Manager not initialized!");
            return false;
        }
        // The "recent" list is always set by loadRecentEmoji during construction.
        return instance.emojisByCategory.get("recent").size() > 0;
    }

    public static boolean hasRecentStickers() {
        if (instance == null) {
            Timber.w("hasRecentStickers() Manager not initialized!");
            return false;
        }
        return instance.recentStickers.size() > 0;
    }

    /**
     * Gets list of recently used stickers.
     *
     * @return List of recent stickers.
     */
    public static List<Uri> getRecentStickers() {
        if (instance == null) {
            Timber.w("getRecentStickers() Manager not initialized!");
            return Collections.emptyList();
        }
        // Returns the manager's own list, so later addToRecentStickers calls show up in it.
        return instance.recentStickers;
    }

    private void loadRecentEmoji() {
        String recentEmoji = preferences.getString("pref_recents_emoticons", "");
        List<MenuItem2> loaded = new ArrayList<>();

        // A value containing ":drawable" is read as space-separated codes; anything else is read
        // as the "%&" list written by addToRecentEmoji. Codes the parser does not know are
        // dropped.
        if (recentEmoji.contains(":drawable")) {
            for (String code : recentEmoji.split(" ")) {
                MenuItem2 emoji = emojiParser.findEmoji(code);
                if (emoji != null) {
                    loaded.add(emoji);
                }
            }
        } else {
            for (String code : recentEmoji.split("%&")) {
                MenuItem2 emoji = emojiParser.findEmoji(code);
                if (emoji != null) {
                    loaded.add(emoji);
                }
            }
        }

        // Always sets the "recent" entry, even to an empty list, so later reads of it find a list.
        emojisByCategory.put("recent", loaded);
    }

    private void loadRecentStickers() {
        // A missing preference leaves the list empty.
        Set<String> stickers = preferences.getStringSet("pref_recent_stickers", null);
        recentStickers = new ArrayList<>();
        if (stickers != null) {
            for (String sticker : stickers) {
                recentStickers.add(Uri.parse(sticker));
            }
        }
    }

    /**
     * Generates a spannable string for a given emoji code using the provided size.
     *
     * @return Spannable sequence of characters.
     */
    public final SpannableStringBuilder toSpannable(String text, int width, int height, boolean replaceNonEmoticons) {
        // All span building goes through the parser; the overloads below differ only in the size
        // they pass.
        return emojiParser.toSpannable(text, width, height, replaceNonEmoticons);
    }

    @Override
    public final SpannableStringBuilder toSpannableSized(String text, boolean replaceNonEmoticons) {
        // Uses the standard emoji width and height.
        return toSpannable(text, sizes.getEmojiWidth(), sizes.getEmojiHeight(), replaceNonEmoticons);
    }

    @Override
    public final SpannableStringBuilder toSpannableAlternate(String text, boolean replaceNonEmoticons) {
        // Uses the standard emoji width with the span height.
        return toSpannable(text, sizes.getEmojiWidth(), sizes.getSpanHeight(), replaceNonEmoticons);
    }
}
