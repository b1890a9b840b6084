/*
 * Singleton filter option whose private constructor leaves INSTANCE as the only object; it
 * supplies a fixed icon and the name "NoEnhancement".
 */
package com.meldalio.joyn.camera;

import com.meldalio.joyn.R;

/** Filter option that applies no enhancement. */
public final class NoEnhancementMode implements FilterOption {

    public static final NoEnhancementMode INSTANCE = new NoEnhancementMode();

    private NoEnhancementMode() { }

    @Override
    public int getIconRes() {
        return R.drawable.ic_no_scene;
    }

    @Override
    public String getName() {
        return "NoEnhancement";
    }
}
