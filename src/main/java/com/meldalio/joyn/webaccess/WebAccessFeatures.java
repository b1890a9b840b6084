/*
 * ComponentsEnabler whose registerComponents adds WebAccessActivity through addComponent as the
 * only component it handles.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;

import com.meldalio.joyn.ComponentsEnabler;
import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;

public class WebAccessFeatures extends ComponentsEnabler {

    public WebAccessFeatures(Context context) {
        super(context);
    }

    @Override
    protected final void registerComponents() {
        addComponent(WebAccessActivity.class);
    }
}
