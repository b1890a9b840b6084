package com.brasavik.rcs.core.content;

import com.brasavik.rcs.utils.StringUtils;

/**
 * Sticker: an image marked with the sticker subtype. Stickers are always accepted and kept in
 * their own folder.
 */
public class StickerContent extends MmContent {

    /**
     * Subtype of a sticker
     */
    public static final String SUBTYPE = "sticker";

    public StickerContent(String url, String encoding, long size) {
        super(url, encoding, size);
        setSubType(SUBTYPE);
    }

    /**
     * Does the subtype mark a sticker
     *
     * @param subType Subtype, may be null
     */
    public static boolean isStickerSubtype(String subType) {
        return StringUtils.containsIgnoreCase(subType, SUBTYPE);
    }

    /**
     * Is the content a sticker
     */
    public static boolean isSticker(MmContent content) {
        return content instanceof StickerContent || isStickerSubtype(content.getSubType());
    }
}
