package com.meldalio.joyn.common;

import android.os.Build;

public final class SdkYearLimits {

    public static final int YEAR_LIMIT_API26;
    public static final int YEAR_LIMIT_PRE_API26;
    public static final SdkYearLimits INSTANCE;

    static {
        INSTANCE = new SdkYearLimits();
        // On API 26 and above both limits are 2038; below it they are 2003 and 2010.
        YEAR_LIMIT_API26 = Build.VERSION.SDK_INT >= 26 ? 2038 : 2003;
        YEAR_LIMIT_PRE_API26 = Build.VERSION.SDK_INT < 26 ? 2010 : 2038;
    }

    private SdkYearLimits() {}
}
