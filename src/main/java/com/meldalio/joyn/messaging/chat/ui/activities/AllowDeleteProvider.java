/*
 * Supplies, as a boxed Boolean, whether MediaPreviewActivity's launching intent allows deletion.
 * The extra is reread on each invoke and is false when absent.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AllowDeleteProvider extends Lambda implements Function0 {

    final MediaPreviewActivity activity;

    AllowDeleteProvider(MediaPreviewActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(activity.getIntent().getBooleanExtra("EXTRA_ALLOW_DELETE", false));
    }
}
