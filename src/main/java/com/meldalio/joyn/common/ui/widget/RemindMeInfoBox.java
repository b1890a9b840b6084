/*
 * A swipe-dismissable info box, built on SwipeDismissView, holding a title, an optional
 * description, a close button and a checkbox. initView looks up the four child views once, and
 * every public method then reads or changes one of them, so none may be called before initView has
 * run. The description and both buttons are shown or hidden by switching between VISIBLE and GONE.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.SwipeDismissView;

public class RemindMeInfoBox extends SwipeDismissView {
    private TextView titleView;
    private TextView descriptionView;
    private ImageButton closeButton;
    private CheckBox checkBox;

    public RemindMeInfoBox(Context context) {
        super(context);
    }

    public RemindMeInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemindMeInfoBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        // Layout resource returned to the superclass; it must contain the four ids looked up in
        // initView.
        return R.layout.info_box_remind_me;
    }

    public final void hideDescription() {
        // GONE rather than INVISIBLE, so the hidden description takes no space in the layout.
        descriptionView.setVisibility(View.GONE);
    }

    @Override
    protected void initView(Context context, AttributeSet attributeSet, int defStyle) {
        // Superclass setup runs first; the lookups below then assign the fields that every setter
        // dereferences.
        super.initView(context, attributeSet, defStyle);

        titleView = (TextView) findViewById(R.id.info_box_remind_me_title);
        descriptionView = (TextView) findViewById(R.id.info_box_remind_me_description);
        closeButton = (ImageButton) findViewById(R.id.info_box_remind_me_close_btn);
        checkBox = (CheckBox) findViewById(R.id.info_box_remind_me_check);
    }

    /**
     * Set info box title.
     *
     * @param resId title resource id.
     */
    public final void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Set close icon click listener.
     *
     * @param onClickListener on click listener.
     */
    public final void setOnCloseClickListener(OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Set checkbox on check listener.
     *
     * @param onCheckedListener on check listener.
     */
    public final void setOnCheckboxCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedListener) {
        checkBox.setOnCheckedChangeListener(onCheckedListener);
    }

    /**
     * Show description.
     *
     * @param descriptionRes description string.
     */
    public final void showDescription(String descriptionRes) {
        // String overload; the int overload below takes a string resource id instead, and both
        // make the view visible before setting the text.
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(descriptionRes);
    }

    /**
     * Set close button and checkbox visibility.
     *
     * @param closeButtonVisible close button visibility.
     * @param checkBoxVisible checkbox visibility.
     */
    public final void setButtonsVisible(boolean closeButtonVisible, boolean checkBoxVisible) {
        // Each flag is applied on its own, and GONE frees the space of a hidden control.
        closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Show description.
     *
     * @param descriptionRes description resource id.
     */
    public final void showDescription(int descriptionRes) {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(descriptionRes);
    }
}
