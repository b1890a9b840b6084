/*
 * Builds a row of three image children (accept, an optional middle icon, deny) from styled
 * attributes, and collapses them with property animations when an action is accepted.
 * setupAttributes runs from every constructor and fixes the icons, margins and mode. The static
 * performAction reads those fields, plus the listener set through setListener, to choose which
 * animations to play or whether to notify the listener at once. The overridden invalidate puts
 * every icon's scale and translation back, which undoes a collapse.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * A view to show icons to accept or deny
 */
public class ConfirmView extends LinearLayout {

	/**
	 * With no attribute set, every value takes the fallback written in setupAttributes.
	 */
	public ConfirmView(Context context) {
		super(context);
		setupAttributes(null, -1);
	}

	/**
	 * -1 marks that no default style attribute is given, so the two-argument
	 * obtainStyledAttributes is used.
	 */
	public ConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAttributes(attrs, -1);
	}

	public ConfirmView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupAttributes(attrs, defStyle);
	}

	/**
	 * These fields are package-visible so the static performAction can read them without
	 * accessors.
	 */
	ConfirmListener listener;
	ImageView acceptIcon;
	ImageView denyIcon;
	ImageView middleIcon;
	/**
	 * Read from attribute index 5. performAction only animates for 1 with the middle icon shown
	 * and for 3 with it gone.
	 */
	int mode = 0;
	private int middleIconRes;
	private int middleIconMarginStart;
	private int middleIconMarginEnd;
	private int noMiddleIconMargin;

	public interface ConfirmListener {

		void onAccept();

		void onDeny();
	}

	/**
	 * Reads the ConfirmView attributes by index: 0 accept icon, 1 deny icon, 2 middle icon, 3 and
	 * 4 middle margins, 5 mode. With a null attribute set, each takes its default.
	 */
	private void setupAttributes(AttributeSet attrs, int defStyleAttr) {
		TypedArray a = null;
	    if (attrs != null) {
		    if (defStyleAttr != -1) {
			    a = getContext().obtainStyledAttributes(attrs, R.styleable.ConfirmView, defStyleAttr, 0);
		    } else {
			    a = getContext().obtainStyledAttributes(attrs, R.styleable.ConfirmView);
		    }
	    }
		acceptIcon = new ImageView(getContext());		
		acceptIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		acceptIcon.setImageResource(a != null ? a.getResourceId(0,
				R.drawable.ic_status_delivered) : R.drawable.ic_status_delivered);
		acceptIcon.setOnClickListener(new ConfirmYesClickListener(this));

		denyIcon = new ImageView(getContext());
		denyIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		denyIcon.setImageResource(a != null ? a.getResourceId(1,
				R.drawable.ic_status_failed) : R.drawable.ic_status_failed);
		denyIcon.setOnClickListener(new ConfirmNoClickListener(this));

		middleIcon = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		middleIcon.setLayoutParams(layoutParams);
		// -1 means no middle icon, and the check further down only loads a drawable for a positive
		// id.
		middleIconRes = a != null ? a.getResourceId(2, -1) : -1;
		middleIconMarginStart = a == null ? 0 : a.getDimensionPixelSize(3, 0); 
		middleIconMarginEnd = a == null ? 0 : a.getDimensionPixelSize(4, 0);
		// Read from resources rather than attributes, so it applies even when no attribute set is
		// given.
		noMiddleIconMargin = getResources().getDimensionPixelSize(R.dimen.confirm_view_no_middle_icon_margin);

		mode = a == null ? 0 : a.getInteger(5, 0);

		// The order of addView gives the child order accept, middle, deny, with accept first and
		// deny last.
		addView(acceptIcon);
		addView(middleIcon);
		addView(denyIcon);
		Drawable d = null;
		if (middleIconRes > 0) {
			d = getResources().getDrawable(middleIconRes);
		}
		// With a middle icon, that icon carries the spacing through its own margins and the outer
		// icons get none.
		if (d != null) {
			((MarginLayoutParams)middleIcon.getLayoutParams()).setMargins(middleIconMarginStart, 0, middleIconMarginEnd, 0);
			middleIcon.setImageDrawable(d);
			middleIcon.setVisibility(VISIBLE);
			((MarginLayoutParams)acceptIcon.getLayoutParams()).setMargins(0,0,0,0);
			((MarginLayoutParams)denyIcon.getLayoutParams()).setMargins(0,0,0,0);
		}
		else {
			// Without one, the gap is split between the outer icons: a 21px noMiddleIconMargin
			// gives each 10px by integer division, 20px in all.
			middleIcon.setImageDrawable(null);
			((MarginLayoutParams)middleIcon.getLayoutParams()).setMargins(0, 0, 0, 0);
			middleIcon.setVisibility(GONE);
			((MarginLayoutParams)acceptIcon.getLayoutParams()).setMargins(0, 0, noMiddleIconMargin/2, 0);
			((MarginLayoutParams)denyIcon.getLayoutParams()).setMargins(noMiddleIconMargin/2, 0, 0, 0);
		}
		this.requestLayout();

		// Recycled only after the last read from a.
		if (a != null) {
			a.recycle();

		}
	}

	/**
	 * Accepting plays the collapse animations for the current mode, or hides the view and
	 * notifies the listener directly when there are none; denying notifies at once.
	 */
	static void performAction(ConfirmView view, boolean accepted) {
		if (accepted) {
			ArrayList<ObjectAnimator> animators = new ArrayList<>();
			boolean animateDeny = false;
			// Mode 1 timings: accept slides right by its width over 267ms and shrinks horizontally
			// from 133ms to 400ms, while the middle icon shrinks to nothing in the first 133ms.
			if (view.middleIcon.getVisibility() == VISIBLE && view.mode == 1) {
				// Widths are read at call time, so an icon that has not been laid out has width 0
				// and does not move.
				ObjectAnimator acceptMove = ObjectAnimator.ofFloat(view.acceptIcon, View.TRANSLATION_X,
						0f, view.acceptIcon.getWidth());
				acceptMove.setDuration(267);
				animators.add(acceptMove);
				ObjectAnimator acceptScale = ObjectAnimator.ofFloat(view.acceptIcon, View.SCALE_X, 1f, 0f);
				acceptScale.setStartDelay(133);
				acceptScale.setDuration(267);
				animators.add(acceptScale);
				ObjectAnimator middleScaleX = ObjectAnimator.ofFloat(view.middleIcon, View.SCALE_X, 1f, 0f);
				middleScaleX.setDuration(133);
				animators.add(middleScaleX);
				ObjectAnimator middleScaleY = ObjectAnimator.ofFloat(view.middleIcon, View.SCALE_Y, 1f, 0f);
				middleScaleY.setDuration(133);
				animators.add(middleScaleY);
				animateDeny = true;
			} else if (view.middleIcon.getVisibility() == GONE && view.mode == 3) {
				// Mode 3 with no middle icon only squeezes the accept icon horizontally over
				// 267ms.
				ObjectAnimator acceptScale = ObjectAnimator.ofFloat(view.acceptIcon, View.SCALE_X, 1f, 0f);
				acceptScale.setDuration(267);
				animators.add(acceptScale);
				animateDeny = true;
			}
			// Both animated modes also slide deny left by its width over 267ms and shrink it both
			// ways from 66ms to 333ms.
			if (animateDeny) {
				ObjectAnimator denyMove = ObjectAnimator.ofFloat(view.denyIcon, View.TRANSLATION_X,
						0f, -view.denyIcon.getWidth());
				denyMove.setDuration(267);
				animators.add(denyMove);
				ObjectAnimator denyScaleX = ObjectAnimator.ofFloat(view.denyIcon, View.SCALE_X, 1f, 0f);
				denyScaleX.setStartDelay(66);
				denyScaleX.setDuration(267);
				animators.add(denyScaleX);
				ObjectAnimator denyScaleY = ObjectAnimator.ofFloat(view.denyIcon, View.SCALE_Y, 1f, 0f);
				denyScaleY.setStartDelay(66);
				denyScaleY.setDuration(267);
				animators.add(denyScaleY);
			}
			// Any other mode and visibility pair, such as mode 0, hides the whole view at once,
			// and invalidate restores the icons' transforms before onAccept is called.
			if (CollectionUtils.isEmpty(animators)) {
				view.setVisibility(GONE);
				view.invalidate();
				if (view.listener != null) {
					view.listener.onAccept();
				}
				Timber.d("Action 'Accept' performed (no animations played).");
				return;
			}
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
			// On this path the method itself neither hides the view nor calls onAccept.
			set.addListener(new ConfirmAnimationListener(view));
			set.start();
			return;
		}
		// Deny plays no animation and leaves the view visible.
		if (view.listener != null) {
			view.listener.onDeny();
		}
		Timber.d("Action 'Deny' performed (no animations played).");
	}

	public final void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * The reset runs on every invalidate of this view, not only after performAction, and clears
	 * whatever scale and translation an animation left.
	 */
	@Override
	public void invalidate() {
		acceptIcon.setEnabled(true);
		acceptIcon.setScaleX(1);
		acceptIcon.setScaleY(1);
		acceptIcon.setTranslationX(0);

		middleIcon.setScaleX(1);
		middleIcon.setScaleY(1);
		middleIcon.setTranslationX(0);

		denyIcon.setEnabled(true);
		denyIcon.setScaleX(1);
		denyIcon.setScaleY(1);
		denyIcon.setTranslationX(0);


		
		super.invalidate();
	}
}
