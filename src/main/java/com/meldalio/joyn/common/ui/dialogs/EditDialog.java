/*
 * Dialog with a single text input, built on the base dialog binding. onCreate inflates the edit
 * layout, fills the input with the builder's text, puts the cursor at its end and shows an
 * optional extra label. When a maximum length is set, it limits typing and can show a live counter
 * that treats reserved characters as already used. getText reads the input, and dismiss hides the
 * keyboard before closing.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

public final class EditDialog extends BaseDialog {

	private EditText input;
	private String extraLabel;
	private String hint;
	private String text;
	private boolean showCounter;
	/**
	 * The total budget including reservedLength; 0 or less means no limit and no counter.
	 */
	int maxLength;
	int reservedLength;
	
	public EditDialog(Builder builder) {
		super(builder);
		text = builder.text;
		hint = builder.hint;
		extraLabel = builder.extraLabel;
		showCounter = builder.showCounter;
		maxLength = builder.maxLength;
		reservedLength = builder.reservedLength;
	}

	/**
	 * Returns an empty string until onCreate has created the input.
	 */
	public final String getText() {
		if (input != null) {
			return input.getText().toString();
		}
		return "";
	}
	
    @Override
    public final void dismiss() {
        // Hides the keyboard from the focused view before the window goes away.
        ViewUtils.hideKeyboardAndFocus(getCurrentFocus(), (View) null);
        super.dismiss();
    }

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_edit);

		input = (EditText) findViewById(R.id.dialog_edit_input);
		input.setHint(StringUtils2.isBlank((CharSequence) hint) ? "" : hint);
		input.setText(text);
		// The cursor goes to the end so typing appends to the prefilled text.
		input.setSelection(input.getText().length());
		TextView extraLabelView = (TextView) findViewById(R.id.dialog_edit_input_extra_label);
		if (extraLabel != null) {
			extraLabelView.setVisibility(View.VISIBLE);
			extraLabelView.setText(extraLabel);
		} else {
			extraLabelView.setVisibility(View.GONE);
		}
		
		int currentTextLength = 0;
		if (maxLength > 0) {
			InputFilter[] filterArray = new InputFilter[1];
			// Example: maxLength 160 with reservedLength 20 lets the user type 140 characters.
			filterArray[0] = new InputFilter.LengthFilter(maxLength - reservedLength);
			input.setFilters(filterArray);
			// A blank prefill counts as 0 for the starting counter, even if it contains spaces.
			if (!StringUtils2.isBlank((CharSequence) text)) {
				currentTextLength = text.length();
			}
		
			if (showCounter) {
				TextView counterTextView = (TextView) findViewById(R.id.dialog_edit_input_counter);
				counterTextView.setVisibility(View.VISIBLE);
				// Continuing the example with a 10 character prefill, the counter starts at 30 of
				// 160; the watcher added below receives each later text change.
				counterTextView.setText(getContext().getString(R.string.chat_counter, currentTextLength + reservedLength, maxLength));
				CounterTextWatcher counterTextWatcher = new CounterTextWatcher(this, counterTextView);
				input.addTextChangedListener(counterTextWatcher);
			}
		}
	}

    public static class Builder extends BaseDialog.Builder {

        private String extraLabel;
		private String hint;
		private String text;
		private boolean showCounter;
		private int maxLength;
		private int reservedLength;
				
		public Builder(Context context) {
			super(context);
		}
		
		public final Builder setTitle(int titleResId) {
		    title = context.getString(titleResId);
		    return this;
		}
		
		public final Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle == null ? null : new SpannableString(subtitle);
			return this;
		}
		
		public final Builder setExtraLabel(String extraLabel) {
			this.extraLabel = extraLabel;
			return this;
		}
		
		/**
		 * Uses the alias title string as the hint.
		 */
		public final Builder setDefaultHint() {
			this.hint = context.getString(R.string.set_alias_edit_dialog_title);
			return this;
		}

		public final Builder setDefaultSubtitle() {
			return setSubtitle(context.getString(R.string.set_alias_edit_dialog_subtitle));
		}

		public final Builder setDefaultText() {
			this.text = context.getString(R.string.sms_invite_send_dialog_default_text);
			return this;
		}
		
		public final Builder setText(String text) {
			this.text = text;
			return this;
		}
		
		public final Builder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}
		
		public final Builder setReservedLength(int reservedLength) {
			this.reservedLength = reservedLength;
			return this;
		}
		
		public final Builder setShowCounter() {
			this.showCounter = true;
			return this;
		}
		
		public final Builder setButtonOneText(int buttonResId) {
            buttonOne = context.getString(buttonResId);
            return this;
        }
		
        public final Builder setListener(DialogButtonListener listener) {
            this.listener = listener;
            return this;
        }
		
		public final Builder setDefaultButtonTwoText() {
			this.buttonTwo = context.getString(R.string.sms_invite_send_dialog_cancel);
			return this;
		}
		
		public final Builder setDefaultButtonThreeText() {
			this.buttonThree = context.getString(R.string.set_alias_edit_dialog_cancel);
			return this;
		}
		
		public final Dialog create() {
			return new EditDialog(this);
		}
    }
}
