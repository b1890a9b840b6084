/*
 * Builds a ConfirmDialog whose subtitle TextView can be given its own text alignment. The builder
 * stores the title, the subtitle and the first button label as strings or spannables, resolving
 * resource ids through the context when each setter is called. The create method hands the builder
 * to the constructor, which passes it up and copies only the gravity. The onCreate method applies
 * that gravity after the inherited layout has been built.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meldalio.joyn.R;

/**
 * Confirm dialog whose subtitle can be aligned with a custom gravity.
 */
public final class InfoDialog extends ConfirmDialog {
    /**
     * Zero means no alignment was chosen; in this builder only setGravityLeft sets a value,
     * Gravity.START.
     */
    private int gravity;

    private InfoDialog(Builder builder) {
        super(builder);
        gravity = builder.gravity;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the subtitle view exists; a gravity of 0 keeps the layout's
        // own alignment, and a missing subtitle view is skipped.
        if (gravity > 0) {
            View v = findViewById(R.id.dialog_subtitle);
            if (v != null) {
                ((TextView) v).setGravity(gravity);
            }
        }
    }

    public static class Builder extends ConfirmDialog.Builder {
        private int gravity;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public final ConfirmDialog.Builder setTitle(int resId) {
            return setTitleResId(resId);
        }

        @Override
        public final ConfirmDialog.Builder setSubtitle(Spannable subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        @Override
        public final ConfirmDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public final ConfirmDialog.Builder setSubtitle(int resId) {
            // Resource and String subtitles both go through setMessageText, which wraps the text
            // in a SpannableString and stores null for null text.
            return setMessageResId(resId);
        }

        @Override
        public final ConfirmDialog.Builder setSubtitle(String subtitle) {
            return setMessageText(subtitle);
        }

        @Override
        public final Dialog create() {
            return new InfoDialog(this);
        }

        public final InfoDialog.Builder setGravityLeft() {
            this.gravity = Gravity.START;
            return this;
        }

        public final InfoDialog.Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public final InfoDialog.Builder setMessageText(String text) {
            this.subtitle = text == null ? null : new SpannableString(text);
            return this;
        }

        public final InfoDialog.Builder setButtonLabel(String label) {
            this.buttonOne = label;
            return this;
        }

        public final InfoDialog.Builder setTitleResId(int titleResId) {
            // The string is resolved when this setter is called, through the builder's context,
            // not when the dialog is shown.
            this.title = context.getString(titleResId);
            return this;
        }

        public final InfoDialog.Builder setMessageResId(int messageResId) {
            setMessageText(context.getString(messageResId));
            return this;
        }

        public final InfoDialog.Builder setButtonLabelRes(int resId) {
            buttonOne = context.getString(resId);
            return this;
        }
    }
}
