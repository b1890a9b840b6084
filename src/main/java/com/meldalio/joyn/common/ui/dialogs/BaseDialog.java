/*
 * Base for app dialogs built from a Builder. The constructor copies the builder's texts, options
 * and listener. setContentView then binds them to the standard title, subtitle, checkbox, divider
 * and button views of whatever layout a subclass inflates, and it hides views whose text is blank.
 * Button clicks from InputButtons dismiss the dialog and then report the button number to the
 * listener, while back presses report -3. show can schedule automatic dismissal after a delay, and
 * in portrait the window is resized to the screen width minus margins.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.HtmlFormatter;
import com.meldalio.joyn.common.WindowTypes;
import com.meldalio.joyn.common.ui.widget.InputButtons;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

public class BaseDialog extends Dialog implements InputButtons.OnButtonClickListener {

	protected Spannable subtitle;
	protected String title;
	protected String checkboxText;
	protected int checkboxWidth;
	protected boolean centered;
	protected String buttonOne;
	protected String buttonTwo;
	protected String buttonThree;
	protected InputButtons buttons;
	private View divider;

	protected DialogButtonListener listener;
	
	/**
	 * In milliseconds; 0 or less turns off auto-dismiss.
	 */
	protected int autoDismissDelay;
	
    public interface DialogButtonListener {
        void onButtonClick(Dialog dialog, int buttonNumber);
    }
	
	protected BaseDialog(Builder builder) {
		super(builder.context, R.style.joyn_Theme_Dialog_NoBackground);
		title = builder.title;
		subtitle = builder.subtitle;
		checkboxText = builder.checkboxText;
		checkboxWidth = builder.checkboxWidth;
		centered = builder.centered;
		buttonOne = builder.buttonOne;
		buttonTwo = builder.buttonTwo;
		buttonThree = builder.buttonThree;
		listener = builder.listener;
		autoDismissDelay = builder.autoDismissDelay;
		
		// Set in the constructor, before show adds the window, so the dialog opens with the
		// overlay window type.
		if(builder.systemWindow) {
		    getWindow().setType(WindowTypes.OVERLAY);
		}
	}
	
	/**
	 * Has an effect only after setContentView has found the divider in the layout.
	 */
	protected final void hideDivider() {
	    if(divider != null) {
	        divider.setVisibility(View.INVISIBLE);
	    }
	}

    @Override
    public final void onButtonClick2(int buttonNumber) {
        // Every button closes the dialog, and the listener then receives this dialog and the
        // button number that InputButtons passed in.
        dismiss();
        if (listener != null) {
            listener.onButtonClick(this, buttonNumber);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            // -3 is reported for a back press, after the default handling has cancelled the
            // dialog.
            listener.onButtonClick(this, -3);
        }
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		if(ViewUtils.isPortrait(getContext())) {
    		DisplayMetrics dm = new DisplayMetrics();
    		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // Example: a screen 1080 px wide at density 3 gives a 60 px margin, so the dialog is
            // 960 px wide and sits 60 px from the top or centre.
            int margin = ViewUtils.dpToPx(getContext(), 20f);
    		WindowManager.LayoutParams params = getWindow().getAttributes();
    		params.gravity = (centered ? Gravity.CENTER_VERTICAL : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
    		params.width = dm.widthPixels - 2 * margin;
    		params.y = margin;
    		getWindow().setAttributes(params);
		}
		
		View titleView = findViewById(R.id.dialog_title);
		if (titleView != null) {
			if (StringUtils2.isBlank((CharSequence) title)) {
				titleView.setVisibility(View.GONE);
			} else {
				((TextView) titleView).setText(title);
			}
		}
		
		TextView subtitleView = (TextView) findViewById(R.id.dialog_subtitle);
		if (subtitleView != null) {
			// A blank subtitle also hides its container, so no empty space is left.
			if (StringUtils2.isBlank(subtitle)) {
				subtitleView.setVisibility(View.GONE);
				findViewById(R.id.dialog_subtitle_container).setVisibility(
						View.GONE);
			} else {
				// Only the plain text of the Spannable is kept; it is parsed as HTML and its links
				// are made clickable.
				subtitleView.setText(HtmlFormatter.fromHtml(subtitle.toString()));
				subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
		if (checkBox != null) {
			if (StringUtils2.isBlank((CharSequence) checkboxText)) {
				checkBox.setVisibility(View.GONE);
			} else {
				ViewGroup.LayoutParams layoutParams = checkBox.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				// MATCH_PARENT unless the builder chose wrap width.
				layoutParams.width = checkboxWidth;
				checkBox.setLayoutParams(layoutParams);
				checkBox.setText(checkboxText);
			}
		}
		
		divider = findViewById(R.id.dialog_divider);
		
		InputButtons buttons = (InputButtons) findViewById(R.id.dialog_input_buttons);
		if (buttons != null) {
			// Button one maps to the positive button, two to the negative and three to the
			// neutral.
			buttons.setNeutralText(buttonThree);
			buttons.setNegativeText(buttonTwo);
			buttons.setPositiveText(buttonOne);
			buttons.setButtonListener(this);
		}
	}

	@Override
	public void show() {
		super.show();
		int delay = autoDismissDelay;
		if (delay > 0) {
		    // The runnable receives this dialog and is posted to the looper of the thread that
		    // called show, to run after delay ms.
		    new Handler().postDelayed(new DismissRunnable(this), delay);
		}
	}
	

    
    protected static abstract class Builder {
        protected Context context;
        protected Spannable subtitle;
        protected boolean systemWindow;
        protected String title;
        protected String checkboxText;
        protected int checkboxWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        protected boolean centered;
        protected String buttonOne;
        protected String buttonTwo;
        protected String buttonThree;
        protected int autoDismissDelay;
        protected DialogButtonListener listener;
        
        public Builder(Context context) {
            // The stored theme preference, or 4 if unset, picks the theme wrapped around the
            // context that the dialog inflates with.
            int theme = JoynPreferences.getIntPref(context, "pref_ui_theme", 4);
            this.context = new ContextThemeWrapper(context, ThemeUtils.getTheme(theme));
        }
    }

}
