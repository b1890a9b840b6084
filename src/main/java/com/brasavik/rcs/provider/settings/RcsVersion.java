/*
 * Enumerates RCS versions as name and value pairs and converts between them and a one-based
 * position; unmatched names or values parse to UNKNOWN.
 */
package com.brasavik.rcs.provider.settings;

public enum RcsVersion implements RcsParameter {

    UNKNOWN("unknown", -1),
    /**
     * The name "n/a" is a real parse key here, so parse("n/a") returns RCS5_0.
     */
    RCS5_0("n/a", 0),
    RCS5_1("5.1B", 1),
    RCS5_2("5.2", 2),
    RCS6_0("6.0", 3),
    RCS7_0("7.0", 4);

    /**
     * RCS version name
     */
    private final String versionName;

    /**
     * RCS version value
     */
    private final int value;

    RcsVersion(String versionName, int value) {
        this.versionName = versionName;
        this.value = value;
    }

    public static RcsVersion getValueForPosition(int position) {
        // For example position 4 gives value 3, which is RCS6_0; position 0 gives UNKNOWN.
        return RcsVersion.parse(position - 1);
    }

    /**
     * Parses the value
     * 
     * @param value Version value
     * @return RcsVersion
     */
    public static RcsVersion parse(int value) {
        for (RcsVersion version : RcsVersion.values()) {
            if (version.value == value) {
                return version;
            }
        }
        return RcsVersion.UNKNOWN;
    }

    /**
     * Parses the version name
     * 
     * @param versionName Version name
     * @return RcsVersion
     */
    public static RcsVersion parse(String versionName) {
        for (RcsVersion version : RcsVersion.values()) {
            if (version.versionName.equals(versionName)) {
                return version;
            }
        }
        return RcsVersion.UNKNOWN;
    }

    @Override
    public final String getParameterValue() {

        // The parameter value is the version name, e.g. "5.1B" for RCS5_1, not the constant name.
        return this.toString();

    }

    public final int getPosition() {
        return this.value + 1;
    }


    public final int getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return this.versionName;
    }

}
