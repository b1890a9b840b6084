package com.brasavik.rcs.platform.media.video

import java.util.Locale

/**
 * H.264 baseline levels that video can be negotiated at, from the lowest to the highest, each with
 * the profile-level-id written in its SDP fmtp line.
 */
enum class H264Profile(val levelId: String, private val levelIdc: Int) {
    Level1("42800a", 10),
    Level1b("42900b", 11),
    Level11("42800b", 11),
    Level12("42800c", 12),
    Level13("42800d", 13),
    Level22("428016", 22),
    Level31("42801f", 31);

    companion object {

        /**
         * Reads the level from a profile-level-id (three hex bytes: profile_idc, constraint flags,
         * level_idc). Level 1b is level_idc 11 with constraint_set3 set, or level_idc 9.
         *
         * @return the level, or null when the text is no profile-level-id of a known level
         */
        private fun find(levelId: String?): H264Profile? {
            val value = levelId?.trim()?.lowercase(Locale.US) ?: return null
            if (value.length != 6) {
                return null
            }
            val bytes = value.toIntOrNull(16) ?: return null
            val constraints = (bytes shr 8) and 0xFF
            val levelIdc = bytes and 0xFF
            if (levelIdc == 9 || (levelIdc == 11 && (constraints and 0x10) != 0)) {
                return Level1b
            }
            return values().firstOrNull { it != Level1b && it.levelIdc == levelIdc }
        }

        @JvmStatic
        fun contains(levelId: String?): Boolean = find(levelId) != null

        /**
         * @throws IllegalArgumentException when the level is unknown; check with contains first
         */
        @JvmStatic
        fun parse(levelId: String?): H264Profile =
                find(levelId) ?: throw IllegalArgumentException("Unknown H264 profile-level-id: $levelId")
    }
}
