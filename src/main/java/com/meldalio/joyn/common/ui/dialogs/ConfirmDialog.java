/*
 * Confirmation dialog that inflates the confirm layout in onCreate, which triggers the base class
 * binding of title, subtitle, checkbox and buttons. Its Builder offers chained setters that take
 * resource ids or strings and fill the shared base builder fields. create only constructs the
 * dialog; a later call to show displays it.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ViewGroup;

import com.meldalio.joyn.R;

public class ConfirmDialog extends BaseDialog {
    
    public ConfirmDialog(Builder builder) {
        super(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Going through the overridden setContentView applies the base sizing and view binding.
        setContentView(R.layout.dialog_confirm);
    }

    public static class Builder extends BaseDialog.Builder {
        
        public Builder(Context context) {
            super(context);
        }
        
        public Builder setSubtitle(Spannable subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * The resource and String overloads both end in the Spannable setter, and a null String
         * stays null, which hides the subtitle.
         */
        public Builder setSubtitle(int subtitleResId) {
            return setSubtitle(context.getString(subtitleResId));
        }

        public Builder setSubtitle(String subtitle) {
            return setSubtitle(subtitle == null ? null : new SpannableString(subtitle));
        }
        public Builder setTitle(int titleResId) {
            return setTitle(context.getString(titleResId));
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * Replaces the MATCH_PARENT default so the checkbox is only as wide as its content.
         */
        public final Builder setCheckboxWrapWidth() {
            checkboxWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            return this;
        }
        

        public final Builder setButtonOneText(int buttonResId) {
            buttonOne = context.getString(buttonResId);
            return this;
        }
        
        public final Builder setButtonOneText(String text) {
            buttonOne = text;
            return this;
        }

        public final Builder setButtonTwoText(int buttonResId) {
            buttonTwo = context.getString(buttonResId);
            return this;
        }
        
        public final Builder setButtonTwoText(String text) {
            buttonTwo = text;
            return this;
        }

        public final Builder setButtonThreeText(int buttonResId) {
            buttonThree = context.getString(buttonResId);
            return this;
        }
        
        /**
         * In milliseconds after show; 0 keeps the dialog open until a button or back press closes
         * it.
         */
        public final Builder setAutoDismissDelay(int autoDismissDelay) {
            this.autoDismissDelay = autoDismissDelay;
            return this;
        }
        
        public final Builder setListener(DialogButtonListener listener) {
            this.listener = listener;
            return this;
        }
        
        public final Builder setCentered() {
            centered = true;
            return this;
        }
        
        /**
         * Keeps the normal window type instead of the overlay type.
         */
        public final Builder disableSystemWindow() {
            systemWindow = false;
            return this;
        }
        public final Builder setCheckboxText(@StringRes int resId) {
            checkboxText = context.getString(resId);
            return this;
        }
        
        /**
         * Each call makes a new dialog from the builder's current values.
         */
        public Dialog create() {
            return new ConfirmDialog(this);
        }
    }


}
