/*
 * Shows one delivery stage as child views that setState rebuilds from scratch: 0 a progress wheel,
 * optionally with a tappable failed icon beside it, 1 a sent icon, 2 a delivered icon, 3 a failed
 * icon. The stage, the margin flag and the alignment flag are shared state that setState reads.
 * The flip methods animate the current children and pass each child's index to a listener object,
 * and animateToState flips the children out before the new stage. StatusListener is the callback
 * type, and NoOpStatusListener has empty bodies.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.joyn.common.ui.widget.ProgressWheelView;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * A view to show different stages of the message delivery
 */
public class DeliverStatusView extends LinearLayout {

	/**
	 * -1 means no stage, so the first setState with any value from 0 to 3 builds the children.
	 */
	private int state = -1;
	StatusListener listener;
	private boolean withMargin;
	private boolean endAligned;

	/**
	 * Empty callbacks for callers that need a non-null StatusListener.
	 */
	public static class NoOpStatusListener implements StatusListener {

		@Override
		public void onAnimationFinished(boolean sent) {
		}

		@Override
		public void onStatusClicked() {
			
		}
	}

	public DeliverStatusView(Context context) {
		super(context);
		setupAttributes(null, -1);
	}

	public DeliverStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAttributes(attrs, -1);
	}

	public DeliverStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupAttributes(attrs, defStyle);
	}

	private void setupAttributes(AttributeSet attrs, int defStyleAttr) {
	    TypedArray a = null;
	    if (attrs != null) {
		    if (defStyleAttr != -1) {
			    a = getContext().obtainStyledAttributes(attrs, R.styleable.DeliverStatusView, defStyleAttr, 0);
		    } else {
			    a = getContext().obtainStyledAttributes(attrs, R.styleable.DeliverStatusView);
		    }
	    }

	    // read state
	    setState(a != null ? a.getInt(2, -1) : -1);

	    //read params
	    withMargin = a != null && a.getBoolean(0, false);
	    // These flags are read after the initial setState, so the children built from attribute
	    // index 2 see withMargin and endAligned as false.
	    endAligned = a != null && a.getBoolean(1, false);


	    if (a != null) {
		    a.recycle();
		}
	}

	/**
	 * Tells the listener that the icons finished flipping in (shown) or out.
	 */
	static void notifyAnimationFinished(DeliverStatusView view, boolean shown) {
		if (view.listener != null) {
			view.listener.onAnimationFinished(shown);
		}
	}
	
	public final int getState() {
		return state;
	}

	/**
	 * Ignored unless the stage is 0, and every ProgressWheelView child gets the same value.
	 */
	public final void setProgress(float progress) {
		if (state == 0) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				if(getChildAt(i) instanceof ProgressWheelView) {
					((ProgressWheelView) getChildAt(i)).setProgress(progress);
				}
			}
		}
	}

	public final void setState(int newState) {
		// Setting the same stage again does nothing, so children are only rebuilt on a real
		// change.
		if (newState == state) {
			return;
		}
		
		// state is changed
		// clear
		state = newState;
		// The old children are removed before the switch, so an unknown stage ends with an empty
		// view.
		removeAllViews();

		OnClickListener clickListener = null;
		// The failed icon is the fallback: stage 3 keeps it, and stage 0 with a margin uses it as
		// the tappable icon.
		int iconRes = R.drawable.ic_status_failed;

		switch (state) {
			case 0:
				ProgressWheelView wheelView = new ProgressWheelView(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				wheelView.setLayoutParams(params);
				addView(wheelView);
				state = 0;
				// With endAligned, the wheel gets a 10dp end margin and the icon is appended after
				// it. Otherwise the wheel gets a 10dp start margin and the icon is inserted before
				// it, so the gap sits between them either way.
				if (withMargin) {
					if (endAligned) {
						MarginLayoutParamsCompat.setMarginEnd(params, ViewUtils.dpToPx(getContext(), 10f));
					} else {
						MarginLayoutParamsCompat.setMarginStart(params, ViewUtils.dpToPx(getContext(), 10f));
					}
					// with a margin, a clickable failed icon is shown beside the progress wheel
					clickListener = new DeliverStatusClickListener(this);
					break;
				}
				// Without a margin, stage 0 shows only the wheel.
				return;
			case 1:
				iconRes = R.drawable.ic_status_sent;
				break;
			case 2:
				iconRes = R.drawable.ic_status_delivered;
				break;
			case 3:
				break;
			default:
				// Unknown values collapse to -1, so calling again with the same unknown value
				// rebuilds again and still leaves the view empty.
				state = -1;
				return;
		}

		ImageView icon = new ImageView(getContext());
		icon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		icon.setImageResource(iconRes);
		icon.setAdjustViewBounds(true);
		// This is null for stages 1 to 3, so only the stage-0 icon gets a click handler.
		icon.setOnClickListener(clickListener);
		if (endAligned) {
			addView(icon);
		} else {
			addView(icon, 0);
		}
	}

	/**
	 * The listener is assigned even when the stage is unchanged and the rebuild is skipped.
	 */
	public final void setState(int newState, StatusListener statusListener) {
		this.listener = statusListener;
		setState(newState);
	}

	public final void setListener(StatusListener statusListener) {
		this.listener = statusListener;
	}

	public final void animateIn() {
		// Each child gets its own Animation instance loaded from the resource, and its index is
		// passed to the listener.
		for(int i = 0; i < getChildCount(); i++) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
			        R.anim.vertical_flip_in);
			anim.setAnimationListener(new ShowChildAnimationListener(this, i));
			getChildAt(i).startAnimation(anim);
		}
	}

	public final void animateToState(int newState) {
		if (state == newState) {
			return;
		}
		// No children (stage -1 or an unknown value) means nothing to flip out, so the new stage
		// is built and flipped in directly.
		if (getChildCount() == 0) {
			setState(newState);
			animateIn();
			return;
		}
		// Stops any flips or fade still running before new flips start.
		clearAnimation();
		// Animate it out and use this callback to set the resource and animate it back in
		for(int i = 0; i < getChildCount(); i++) {
			Animation anim = FlipAnimations.flipOut(getContext(), new ChildSwapAnimationListener(this, newState, i));
			anim.setDuration(250);
			getChildAt(i).startAnimation(anim);
		}
	}

	public final void animateOut() {
		for(int i = 0; i < getChildCount(); i++) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
			        R.anim.vertical_flip_out);
			anim.setAnimationListener(new HideChildAnimationListener(this, i));
			getChildAt(i).startAnimation(anim);
		}
	}

	@Override
	public void clearAnimation() {
		for(int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
		// Also cancels the alpha animation started by fadeOut.
		animate().cancel();
		super.clearAnimation();
	}

	public final void fadeOut() {
		clearAnimation();
		// Alpha is forced to 1 first, so a fade cut short by clearAnimation restarts from fully
		// opaque.
		this.setAlpha(1f);
		this.animate().alpha(0).setDuration(250).setListener(new HideOnEndListener(this));
	}

	/**
	 * Interface definition for a callback to be invoked by {@link DeliverStatusView}
	 */
	public interface StatusListener {

		/** The icons finished flipping in (shown) or out. */
		void onAnimationFinished(boolean shown);

		/** The failed icon beside the progress wheel was tapped. */
		void onStatusClicked();
	}
}
