/*
 * Turns a RemindMeInfoBox into a typed banner. show(type) picks the title, description, background
 * colour, button visibility and checkbox listener for one of the type codes 1 to 12, then animates
 * in if animateOnShow is set. The current type is kept as state: show with a different type while
 * visible goes through hideAndShow, which hides the box and rebuilds it, and hideAndShow with 0
 * only hides, which is how dismiss works. initView reads the two colours from styled attributes.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.widget.RemindMeInfoBox;
import com.meldalio.rcslib.utils.StringUtils2;

public class InfoBox extends RemindMeInfoBox {
	
	/**
	 * The last type passed to show. It is 0 until one is shown, and hide and dismiss do not clear
	 * it.
	 */
	private int type;
	
	// a colour for the alias, invite and history infoboxes
	private int baseColor;

	// a colour for the other infoboxes
	private int boxColor;

	/**
	 * When false, show makes the box visible without calling animateIn.
	 */
	private boolean animateOnShow = true;
	
	public InfoBox(Context context) {
		super(context);
	}

	public InfoBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setAnimateOnShow(boolean animateOnShow) {
		this.animateOnShow = animateOnShow;
	}

	public void dismiss() {
		// A box that is already hidden is left alone; type 0 hides without showing another box.
		if (getVisibility() != VISIBLE) {
			return;
		}
		hideAndShow(0);
	}
	
	protected void animateIn() {
		// Types 1 and 3 fade in with ObjectAnimator's default duration instead of sliding down.
		if (type == 1 || type == 3) {
			ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(this, "alpha", 0f, 1.0f);
			alphaAnimation.start();
			return;
		}

		// animate in
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.chat_sms_notification_slide_down);
		// A running animation is cleared so the slide starts fresh after backToPosition.
		if(getAnimation() != null) {
			clearAnimation();
		}
		this.backToPosition();
		this.startAnimation(animation);
	}
	
	/**
	 * Hides the box at once, without the dismiss animation.
	 */
	public final void hide() {
		// Keeps type, so getType still reports the box last shown.
		clearAnimation();
		setVisibility(GONE);
	}

	public final void show(final int type) {
		// already visible?
		if (getVisibility() == VISIBLE) {
			// is the type the same as the previous type?
			if (this.type != type) {
				// Example: with type 1 visible, show(4) hides the box and re-enters show, now with
				// the box gone, to set up type 4. show(0) or an unknown code only hides it.
				hideAndShow(type);
			}

			// nothing to do
			return;
		}

		// Stored before the switch, so an unknown code is remembered even though the default
		// branch returns without showing anything.
		this.type = type;
        int color;
        // The defaults give a negative button only. Types 1, 3, 4, 11 and 12 show both buttons, 7
        // and 8 keep the default, and 2, 5, 6, 9 and 10 show neither.
        boolean showNegative = true;
        boolean showPositive = false;
		switch (type) {
			case 1:
                color = boxColor;
				setTitle(R.string.chat_sms_notification_title);
				showDescription(R.string.chat_sms_notification_text);
				// Only type 1 clears the box's click listener.
				setOnClickListener(null);
				setOnCheckboxCheckedChangeListener(new ShowChatSmsInfoListener(this));
                showPositive = true;
				break;
			case 3:
                color = baseColor;
				setTitle(R.string.chat_alias_not_set_notification_title);
				showDescription(R.string.chat_alias_not_set_notification_text);
				setOnCheckboxCheckedChangeListener(new AliasNotSetInfoDismissListener(this));
                showPositive = true;
				break;
			case 4:
                color = baseColor;
				setTitle(R.string.chat_invite_infobox_title);
				showDescription(R.string.chat_invite_infobox_checkbox);
				hideDescription();
				setOnCheckboxCheckedChangeListener(new ShowInviteToMessagePlusListener(this));
                showPositive = true;
				break;
			case 7:
                color = baseColor;
				setTitle(R.string.history_info_box_airplane_mode_title);
				showDescription(R.string.history_info_box_airplane_mode_text);
				break;
			case 8:
                color = baseColor;
				setTitle(R.string.history_info_area_title);
				showDescription(R.string.history_info_area_text);
				break;
			case 6:
                color = boxColor;
				CharSequence hostName = RcsApplication.getRcsComponent().getMultiClientController().getOtherClientLabel();
				// A null label, a blank label and a named label each get a different text, and
				// only the named label is formatted into the message.
				if (hostName == null) {
					showDescription(R.string.multiclient_info_box_text_other_deactivated);
				} else if (!StringUtils2.isBlank(hostName)) {
					showDescription(getContext().getString(R.string.multiclient_info_box_text, hostName));
				} else {
					showDescription(R.string.multiclient_info_box_text_default);
				}
				setTitle(R.string.multiclient_info_box_title);
                showNegative = false;
				break;
			case 2:
                color = boxColor;
				setTitle(R.string.chat_warning_not_default_sms_app_title);
				showDescription(R.string.chat_warning_not_default_sms_app_text);
                showNegative = false;
				break;
			case 5:
                color = boxColor;
				setTitle(R.string.joyn_service_check_title);
				showDescription(R.string.joyn_service_check_activate);
                showNegative = false;
				break;
			case 11:
                color = boxColor;
				setTitle(R.string.chat_msg_sms_fallback_auth_title);
				showDescription(getContext().getString(R.string.chat_msg_sms_fallback_auth_text));
				setOnCheckboxCheckedChangeListener(new InfoBoxAutoShowListener(this));
                showPositive = true;
				break;
				
			case 12:
                color = boxColor;
				setTitle(R.string.chat_ft_sms_fallback_auth_title);
				showDescription(getContext().getString(R.string.chat_ft_sms_fallback_auth_text));
				setOnCheckboxCheckedChangeListener(new InfoBoxAutoShowAltListener(this));
                showPositive = true;
				break;

			case 9:
                color = boxColor;
				setTitle(R.string.terms_accept_error_title);
				showDescription(R.string.terms_missing_acceptance_text);
                showNegative = false;
				break;

			case 10:
                color = boxColor;
				setTitle(R.string.user_account_deleted_error_title);
		        // The username string is fetched and passed as the format argument.
		        showDescription(getContext().getString(R.string.user_account_deleted_error_text, getContext().getString(R.string.rcs_core_account_username)));
                showNegative = false;
				break;

			default:
				return;
		}
		setBackgroundColor(color);
        setButtonsVisible(showNegative, showPositive);
		setVisibility(VISIBLE);
		if (animateOnShow) {
			animateIn();
		}
	}

	public final int getType() {
		return type;
	}

	protected void hideAndShow(int type) {
		setVisibility(GONE);

		// 0 means hide only.
		if (type != 0) {
			show(type);
		}
	}

	@Override
	protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		// super runs first; after that the close button always goes to InfoBoxDismissListener.
		super.initView(context, attrs, defStyleAttr);

		setOnCloseClickListener(new InfoBoxDismissListener(this));

	    TypedArray a = null;
	    if (attrs != null) {
		    // -1 marks that no default style attribute is given.
		    if (defStyleAttr != -1) {
			    a = getContext().obtainStyledAttributes(attrs, R.styleable.InfoBox, defStyleAttr, 0);
		    } else {
			    a = getContext().obtainStyledAttributes(attrs, R.styleable.InfoBox);
		    }
	    }

		if (a != null) {
			// boxColor falls back to baseColor, and baseColor to white. With no attribute set,
			// both stay 0, which is fully transparent.
			baseColor = a.getColor(0, Color.WHITE);
			boxColor = a.getColor(1, baseColor);
			a.recycle();
		}
	}
}
