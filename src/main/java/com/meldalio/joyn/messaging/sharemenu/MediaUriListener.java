/*
 * Callback interface with one method that receives a chosen media Uri.
 */
package com.meldalio.joyn.messaging.sharemenu;

import android.net.Uri;

public interface MediaUriListener {

    void onUriSelected(Uri uri);

}
