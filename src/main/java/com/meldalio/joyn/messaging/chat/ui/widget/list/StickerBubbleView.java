/*
 * Image bubble variant whose base class receives a DST_IN transfer mode, which keeps the existing
 * pixels only where the drawn source is opaque, scaled by the source's alpha.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.meldalio.joyn.messaging.chat.ui.widget.ImageBubbleView;

public class StickerBubbleView extends ImageBubbleView {
    public StickerBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StickerBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final PorterDuffXfermode createXfermode() {
        return new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }
}
