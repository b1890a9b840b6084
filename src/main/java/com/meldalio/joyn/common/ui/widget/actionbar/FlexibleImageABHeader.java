/*
 * A RelativeLayout header that inflates its own layout into itself. It exposes the title label,
 * the label chronometer, the title and the subtitle as public fields for callers to fill. Every
 * constructor calls initViews, which attaches the layout and then binds the annotated fields
 * through ButterKnife.
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;

public class FlexibleImageABHeader extends RelativeLayout {

    @BindView(R.id.ab_flexible_image_title_label_text)
    public TextView titleLabel;

    @BindView(R.id.ab_flexible_image_title_label_chrono)
    public Chronometer titleLabelChronometer;

    @BindView(R.id.ab_flexible_image_title)
    public TextView title;

    @BindView(R.id.ab_flexible_image_sub_title)
    public TextView subtitle;

    public RelativeLayout contentView;

    public FlexibleImageABHeader(Context context) {
        super(context);
        initViews(context);
    }

    public FlexibleImageABHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FlexibleImageABHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true, inflate returns the root, so contentView is this header itself.
        // That is why the RelativeLayout cast holds and why bind fills this header's own fields.
        contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ab_flexible_image_header, this, true);
        ButterKnife.bind(contentView);
    }
}
