/*
 * Plays the splash screen's intro animation and, when it finishes, tells the hosting activity
 * through DrawerCallback.onDrawerEvent. onAttach captures the activity as that callback.
 * onCreateView binds the five views and defers all positioning until the layout has a size. It
 * then places the two icons and three chat lines relative to the parent's centre and starts their
 * animations. The end of the call icon's animator set triggers the callback, and onDestroyView
 * releases the bindings.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.rcslib.utils.ViewUtils;

public class FragmentSplash extends BasePermissionFragment {

    /**
     * All five views are given zero scale inside the runAfterLayout runnable, so they stay
     * invisible until their animations run.
     */
    @BindView(R.id.splash_activity_call_icon) View mCallIcon;
    @BindView(R.id.splash_activity_chat_icon) View mChatIcon;
    @BindView(R.id.splash_activity_chat_line_1) View mChatLine1;
    @BindView(R.id.splash_activity_chat_line_2) View mChatLine2;
    @BindView(R.id.splash_activity_chat_line_3) View mChatLine3;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; it is null until
     * the view has been created.
     */
    private Unbinder unbinder;

    /**
     * Hosting activity, set in onAttach; the cast there fails at once if the activity does not
     * implement DrawerCallback.
     */
    DrawerCallback listener;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DrawerCallback) activity;
        } catch (ClassCastException cce) {
            // Rethrows with the activity's toString in the message so the host that failed the
            // cast is named.
            throw new ClassCastException(activity.toString() + " must implement SplashFragmentListener");
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getContentViewId; binding must happen on that
        // view before the runnable below touches any bound field.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Every position depends on the parent's width and height, so the work is deferred through
        // ViewUtils.runAfterLayout; getView() is checked again because the fragment's view can be
        // null by the time the runnable runs.
        ViewUtils.runAfterLayout(view, new Runnable() {

            @Override
            public void run() {
                View parent = getView();
                if (parent != null) {
                    // All offsets are measured from the parent's centre; a 1080 by 1920 pixel
                    // parent, for example, gives a centre of (540, 960).
                    float parentCenterX = parent.getWidth() / 2f;
                    float parentCenterY = parent.getHeight() / 2f;

                    // Initialize chat icon
                    float x = ViewUtils.dpToPx(getContext(), 114);
                    // The chat icon's top-left sits 114 dp left of and 53 dp above centre; the
                    // pivot is the point inside the icon it scales around during
                    // createIconAnimation.
                    float y = ViewUtils.dpToPx(getContext(), 53);
                    float pX = ViewUtils.dpToPx(getContext(), 69);
                    float pY = ViewUtils.dpToPx(getContext(), 48);
                    mChatIcon.setX(parentCenterX - x);
                    mChatIcon.setY(parentCenterY - y);
                    mChatIcon.setPivotX(pX);
                    mChatIcon.setPivotY(pY);
                    mChatIcon.setScaleX(0f);
                    mChatIcon.setScaleY(0f);

                    // Initialize call icon
                    x = ViewUtils.dpToPx(getContext(), 20);
                    // The call icon's top-left sits 20 dp left of and 107.5 dp above centre, which
                    // is up and to the right of the chat icon's top-left.
                    y = ViewUtils.dpToPx(getContext(), 107.5f);
                    pX = ViewUtils.dpToPx(getContext(), 59);
                    pY = ViewUtils.dpToPx(getContext(), 43);
                    mCallIcon.setX(parentCenterX - x);
                    mCallIcon.setY(parentCenterY - y);
                    mCallIcon.setPivotX(pX);
                    mCallIcon.setPivotY(pY);
                    mCallIcon.setScaleX(0f);
                    mCallIcon.setScaleY(0f);

                    // Initialize chat line offsets
                    x = ViewUtils.dpToPx(getContext(), 85);
                    // All three lines share a left edge 85 dp left of centre; their tops are 22 dp
                    // above, 3 dp above and 16 dp below centre, which stacks them vertically.
                    float y1 = ViewUtils.dpToPx(getContext(), 22);
                    float y2ndLine = ViewUtils.dpToPx(getContext(), 3);
                    float y3rdLine = ViewUtils.dpToPx(getContext(), 16);
                    float finalX = parentCenterX - x;
                    // Position chat lines
                    mChatLine1.setX(finalX);
                    mChatLine1.setY(parentCenterY - y1);
                    // A pivot at the left edge makes the 0-to-1 scaleX animation grow each line
                    // rightward instead of outward from its middle.
                    mChatLine1.setPivotX(0);
                    mChatLine1.setScaleX(0f);

                    mChatLine2.setX(finalX);
                    mChatLine2.setY(parentCenterY - y2ndLine);
                    mChatLine2.setPivotX(0);
                    mChatLine2.setScaleX(0f);

                    mChatLine3.setX(finalX);
                    mChatLine3.setY(parentCenterY + y3rdLine);
                    mChatLine3.setPivotX(0);
                    mChatLine3.setScaleX(0f);

                    // Each line starts 12 dp short of its target translation and slides right
                    // while it grows.
                    float deltaLineX = ViewUtils.dpToPx(getContext(), 12);

                    // Animate chat lines
                    mChatLine1.setTranslationX(finalX - deltaLineX);
                    mChatLine1.animate()
                            .scaleX(1f)
                            .translationX(finalX)
                            .setDuration(400)
                            .setStartDelay(250);

                    mChatLine2.setTranslationX(finalX - deltaLineX);
                    mChatLine2.animate()
                            .scaleX(1f)
                            .translationX(finalX)
                            .setDuration(400)
                            .setStartDelay(300);

                    mChatLine3.setTranslationX(finalX - deltaLineX);
                    // The third line stops at scaleX 0.5, half its full width.
                    mChatLine3.animate()
                            .scaleX(0.5f)
                            .translationX(finalX)
                            .setDuration(400)
                            .setStartDelay(350);

                    AnimatorSet animatorSetChat = createIconAnimation(mChatIcon);
                    // Animate call icon
                    AnimatorSet animatorSetCall = createIconAnimation(mCallIcon);
                    // With this 100 ms delay and the set's 800 ms length, the call icon ends at
                    // about 900 ms. That is after the chat icon (800 ms) and the last chat line
                    // (750 ms), so its end marks the whole animation as done.
                    animatorSetCall.setStartDelay(100);
                    animatorSetCall.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onDrawerEvent();
                            }

                        }
                    });

                    animatorSetChat.start();
                    // Both sets start in the same frame; only the call icon's 100 ms delay
                    // separates them.
                    animatorSetCall.start();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a second unbind throws, so this must pair with exactly one
        // bind in onCreateView.
        unbinder.unbind();
    }

    /**
     * Builds a two-phase pop-in. For 300 ms the view scales from 0 to 1.087 while fading in over
     * the first 150 ms, then for 500 ms it settles through 0.956 back to 1, for 800 ms in total.
     */
    static AnimatorSet createIconAnimation(View view) {
        ObjectAnimator sizeIconXAnimator = ObjectAnimator
                .ofFloat(view, View.SCALE_X, 0f, 1.087f)
                .setDuration(300);

        ObjectAnimator sizeIconYAnimator = ObjectAnimator
                .ofFloat(view, View.SCALE_Y, 0f, 1.087f)
                .setDuration(300);

        ObjectAnimator fadeAnimator = ObjectAnimator
                .ofFloat(view, View.ALPHA, 0f, 1f)
                .setDuration(150);

        ObjectAnimator innerSizeIconXAnimator = ObjectAnimator
                .ofFloat(view, View.SCALE_X, 1.087f, 0.956f, 1f)
                .setDuration(500);

        ObjectAnimator innerSizeIconYAnimator = ObjectAnimator
                .ofFloat(view, View.SCALE_Y, 1.087f, 0.956f, 1f)
                .setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(sizeIconXAnimator).with(sizeIconYAnimator).with(fadeAnimator);
        // after(sizeIconXAnimator) chains the settle phase to the end of the X grow; the X and Y
        // grows share the 300 ms duration, so both end together.
        animatorSet.play(innerSizeIconXAnimator).with(innerSizeIconYAnimator).after(sizeIconXAnimator);
        // Set on the AnimatorSet, the DecelerateInterpolator is applied to every child animator,
        // so each phase eases out.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }
}
