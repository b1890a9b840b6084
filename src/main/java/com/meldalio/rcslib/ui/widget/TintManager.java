/*
 * Tints drawables and menu icons with one color through an SRC_IN color filter. The color starts
 * as the theme's colorControlNormal, resolved when the object is built, and setTintColor changes
 * it. The static applyColorFilter lets callers tint with any color without an instance.
 */
package com.meldalio.rcslib.ui.widget;

import com.meldalio.rcslib.R;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

@SuppressWarnings("unused")
public class TintManager {

    private Context context;
    private int tintColor;

    public TintManager(Context context){
        this.context = context;

        TypedValue typedValue = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.colorControlNormal, typedValue, true);
        // With resolveRefs true, references are followed, so data holds the final color value.
        tintColor = typedValue.data;
    }

    public static void applyColorFilter(Drawable drawable, @ColorInt int color){
        if(drawable == null){
            return;
        }
        // mutate() keeps the filter from spreading to other drawables loaded from the same
        // resource.
        drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public final void setTintColor(@ColorInt int color){
        this.tintColor = color;
    }

    public final void tintDrawable(Drawable drawable){
        applyColorFilter(drawable, tintColor);
    }

    public final void tintMenuIcons(Menu menu, Integer ... exceptMenuItems){
        if(menu == null){
            return;
        }
        for(int i = 0; i < menu.size(); i++){
            MenuItem menuItem = menu.getItem(i);
            Integer itemId = menuItem.getItemId();
            boolean exceptMenuItemFound = false;
            if(exceptMenuItems != null && exceptMenuItems.length != 0){
                for(Integer excepted : exceptMenuItems){
                    // Ids are compared with equals on boxed Integers, so matching is by value.
                    if(excepted.equals(itemId)){
                        exceptMenuItemFound = true;
                        break;
                    }
                }
            }
            if(!exceptMenuItemFound){
                // Items without an icon pass null, which applyColorFilter ignores.
                tintDrawable(menuItem.getIcon());
            }
        }
    }
}
