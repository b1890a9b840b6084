/*
 * Enumerates RCS profiles, each pairing a profile name with an integer value, and converts between
 * them and a one-based position. Both parse methods scan every constant and fall back to UNKNOWN
 * when nothing matches. getPosition and getValueForPosition are inverses, with position equal to
 * value plus one.
 */
package com.brasavik.rcs.provider.settings;

public enum RcsProfile implements RcsParameter {

    UNKNOWN("unknown", -1),
    ALBATROS("albatros", 0),

    BLACKBIRD("joyn_blackbird", 1),

    CPR("joyn_cpr", 2),

    UP_T("UP_T", 3),

    // Rich Communication Universal Profile 1.0 (UP_1.0)
    UP_1("UP_1.0", 4);

    /**
     * RCS profile name
     */
    private final String profileName;

    /**
     * RCS profile value
     */
    private final int value;

    RcsProfile(String profileName, int value) {
        this.profileName = profileName;
        this.value = value;
    }

    public static RcsProfile getValueForPosition(int position) {
        // Position 1 maps to value 0, giving ALBATROS; position 0 maps to -1, giving UNKNOWN.
        return RcsProfile.parse(position - 1);
    }

    /**
     * Parses the value
     * 
     * @param value Profile value
     * @return RcsProfile
     */
    public static RcsProfile parse(int value) {
        for (RcsProfile profile : RcsProfile.values()) {
            if (profile.value == value) {
                return profile;
            }
        }
        return RcsProfile.UNKNOWN;
    }

    /**
     * Parses the profile name
     * 
     * @param profileName Profile name
     * @return RcsProfile
     */
    public static RcsProfile parse(String profileName) {
        for (RcsProfile profile : RcsProfile.values()) {
            // Matching is exact and case-sensitive, so "up_1.0" gives UNKNOWN; a null name also
            // gives UNKNOWN because equals(null) is false.
            if (profile.profileName.equals(profileName)) {
                return profile;
            }
        }
        return RcsProfile.UNKNOWN;
    }

    @Override
    public final String getParameterValue() {

        return this.toString();

    }

    public final int getPosition() {
        return this.value + 1;
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean isNewer(RcsProfile rcsProfile) {
        // Compares declaration order, not value; for example UP_1 is newer than CPR, and every
        // other constant is newer than UNKNOWN.
        return this.compareTo(rcsProfile) > 0;
    }

    public final boolean isRcsUniversalProfile() {
        return UP_T.equals(this) || UP_1.equals(this);
    }

    @Override
    public final String toString() {
        return this.profileName;
    }

}
