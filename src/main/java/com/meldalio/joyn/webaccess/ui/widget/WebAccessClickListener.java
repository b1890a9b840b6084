package com.meldalio.joyn.webaccess.ui.widget;

import android.content.Intent;
import android.view.View;

import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;

final class WebAccessClickListener implements View.OnClickListener {
    final WebAccessConnectionView view;

    WebAccessClickListener(WebAccessConnectionView view) {
        this.view = view;
    }

    public final void onClick(View clickedView) {
        Intent intent = new Intent(view.getContext(), WebAccessActivity.class);
        view.getContext().startActivity(intent);
    }
}
