package com.d.a.a;

import android.net.Uri;

/**
 * Stand-in for the badge provider contract of one launcher maker, under the short name the code
 * calls it by (served by no registry): the content URI its launcher takes badge counts at.
 */
public final class a_2 {
    public static final Uri a = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");

    private a_2() {
    }
}
