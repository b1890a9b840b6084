package com.meldalio.joyn.malmal;

import android.content.Context;

import com.meldalio.joyn.R;

/**
 * Size types.
 */
public enum MalmalSize {
   
    /**
     * Small size.
     */
    SMALL(R.dimen.malmal_size_samll),
    
    /**
     * Medium size.
     */
    MEDIUM(R.dimen.malmal_size_medium),
    
    /**
     * Large size.
     */
    LARGE(R.dimen.malmal_size_large);
    
    private int sizeResId;
    
    private MalmalSize(int sizeResId) {
        this.sizeResId = sizeResId;
    }
    
    /**
     * Pixel size for Android.
     * @return Pixel size for Android.
     */
    public final int getPixelSize(Context context) {
        return context.getResources().getDimensionPixelSize(sizeResId);
    }

}
