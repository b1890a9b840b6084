/*
 * A panel for one marker: a name field, two address lines, and update, delete and close buttons.
 * show fills the fields and makes the panel visible, getTitle reads back the edited name, and the
 * setters hand the button clicks to the caller. The child views are bound with ButterKnife in
 * onFinishInflate and unbound in onDetachedFromWindow, so the public methods work only between
 * those two events.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class MarkerInfoSheet extends LinearLayout {

    /**
     * Stays null until onFinishInflate runs, and then holds the binding that onDetachedFromWindow
     * clears.
     */
    private Unbinder unbinder;

    @BindView(R.id.marker_info_address_title)
    TextView addressTitleTextView;
    @BindView(R.id.marker_info_address_subtitle)
    TextView addressSubTitleTextView;

    @BindView(R.id.marker_info_name)
    MaterialEditText titleEditView;

    @BindView(R.id.marker_info_delete)
    Button deleteButton;
    @BindView(R.id.marker_info_update)
    Button updateButton;

    @BindView(R.id.marker_info_close)
    ImageView closeBtn;

    public MarkerInfoSheet(Context context) {
        super(context);
    }

    public MarkerInfoSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerInfoSheet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MarkerInfoSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Binding waits for onFinishInflate because the child views declared in XML exist only
        // once inflation has finished.
        unbinder = ButterKnife.bind(this);
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinding sets every bound field to null, and a second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
        super.onDetachedFromWindow();
    }

    public final String getTitle() {
        // Returns the field's current text, including edits the user made after show.
        return titleEditView.getText().toString();
    }

    public final void show(String title, String addressTitle, String addressSubTitle) {
        // Overwrites whatever the user had typed in the name field.
        setVisibility(View.VISIBLE);
        titleEditView.setText(title);

        addressTitleTextView.setText(addressTitle);
        addressSubTitleTextView.setText(addressSubTitle);
    }

    public final void setUpdateClickListener(OnClickListener listener) {
        // Replaces any earlier listener on the button; passing null removes it.
        updateButton.setOnClickListener(listener);
    }

    public final void setDeleteClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public final void setCloseClickListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }

}
