/*
 * Image view for an image-share preview. When mKeepAspectRatio is true and a drawable is set, it
 * works out its own size from the drawable's aspect ratio; otherwise it uses the standard
 * ImageView measurement.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview for an image during image sharing.
 */
public class ImageSharePreviewView extends AppCompatImageView {

    //=================================================================================================================
    // PROPERTIES
    //=================================================================================================================
    private boolean mKeepAspectRatio = false;


    //=================================================================================================================
    // CONSTRUCTOR
    //=================================================================================================================
    public ImageSharePreviewView(Context pContext) {
        super(pContext);
    }

    public ImageSharePreviewView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public ImageSharePreviewView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }


    //=================================================================================================================
    // PROTECTED
    //=================================================================================================================
    @Override
    protected void onMeasure(int widthMS, int heightMS) {
        // Only the sizes from the measure specs are used, not their modes. A wider image halves
        // the width, adds 1.5 times the top padding, and scales that sum by height over width. A
        // square or taller image does the mirror with the height and the right padding. For
        // example, an 800 width spec, top padding 20 and a 400x200 drawable give width 400,
        // paddingF 430 and height 215.
        if (mKeepAspectRatio && getDrawable() != null) {
            float imageWidthF = getDrawable().getIntrinsicWidth();
            float imageHeightF = getDrawable().getIntrinsicHeight();

            int width = View.MeasureSpec.getSize(widthMS);
            int height = View.MeasureSpec.getSize(heightMS);

            // adjust size to keep aspect ratio
            if (imageWidthF > imageHeightF) {
                width = width / 2;
                double magicNumber = 1.5;
                double paddingF = getPaddingTop() * magicNumber + width;
                height = (int) (paddingF * imageHeightF / imageWidthF);
            } else {
                height = height / 2;
                double magicNumber = 1.5;
                double paddingF = getPaddingRight() * magicNumber + height;
                width = (int) (paddingF * imageWidthF / imageHeightF);
            }

            setMeasuredDimension(width, height);
        } else {
            // Without the flag or without a drawable, the standard ImageView measurement applies.
            super.onMeasure(widthMS, heightMS);
        }
    }
}
