/*
 * Shows a collapsible floating card that sums up an enriched call: an optional picture, subject,
 * urgent marker and map thumbnail. The card starts hidden. Callers fill it through the setters,
 * mark it ready with setReadyToShow, then call showIfReady, which makes it visible only when that
 * flag is set. Each setter hides its view when given no content. Taps open the map location or the
 * picture, and the collapse icon animates between the full content and a compact strip.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;
import java.util.Locale;

public class PreCallFloatingCardMenu extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.card_container)
    View cardContainer;
    @BindView(R.id.card_background)
    CardView cardBackground;
    @BindView(R.id.iv_picture)
    ImageView picture;
    @BindView(R.id.tv_subject_content)
    TextView subjectContent;
    @BindView(R.id.content_spacing)
    View contentSpacing;
    @BindView(R.id.iv_important)
    View important;
    @BindView(R.id.iv_location)
    ImageView locationView;
    @BindView(R.id.iv_collapse)
    View collapseIcon;
    @BindView(R.id.tv_subject_title)
    View subjectTitle;
    @BindView(R.id.ll_content)
    View contentContainer;
    @BindView(R.id.ll_content_collapsed)
    View contentCollapsed;

    /**
     * Location and picture URI are kept so a tap can open what is shown.
     */
    private Location location;
    private Uri pictureUri;

    /**
     * Toggled by each collapse tap; false at start, matching the icon's initial 180 degree
     * rotation.
     */
    private boolean collapsed;

    private boolean readyToShow;

    public PreCallFloatingCardMenu(final Context context) {
        super(context);
        init(context);
    }

    public PreCallFloatingCardMenu(
            final Context context,
            final AttributeSet attrs
    ) {
        super(context, attrs);
        init(context);
    }

    public PreCallFloatingCardMenu(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(final Context context) {
        // Inflated and attached to this view, so the layout's views are its children and
        // ButterKnife can find them when it binds.
        LayoutInflater.from(context).inflate(R.layout.pre_call_headsup_card, this);
        ButterKnife.bind(this);
        picture.setOnClickListener(this);
        locationView.setOnClickListener(this);
        collapseIcon.setOnClickListener(this);
        // The compact strip scales from its top edge; the card's pivot sits its elevation plus 4
        // dp below its top.
        contentCollapsed.setPivotY(0);
        cardBackground.setPivotY(cardBackground.getCardElevation() +
                ViewUtils.dpToPx(getContext(), 4));
        cardContainer.setBackground(null);
        collapsed = false;
        collapseIcon.setRotation(180f);
        // The compact strip starts transparent because the card opens expanded.
        contentCollapsed.setAlpha(0f);
        // Stays hidden until showIfReady runs with readyToShow set.
        setVisibility(GONE);
    }

    public final void showIfReady() {
        if (readyToShow) {
            setVisibility(VISIBLE);
        }
    }

    public final void setLocation(final Location location) {
        this.location = location;
        if (this.location == null) {
            locationView.setVisibility(GONE);
        } else {
            // Loads the static map image resized to 128 by 128 dp, converted to pixels.
            RcsApplication.getRcsComponent().getPicasso().load(LocationUtils.getGoogleMapsImageUrl(location.getLatitude(), location.getLongitude()))
                    .resize(ViewUtils.dpToPx(getContext(), 128), ViewUtils.dpToPx(getContext(), 128))
                    .into(locationView);
            locationView.setVisibility(View.VISIBLE);
        }
    }

    public final void setPicture(final Uri pictureUri) {
        this.pictureUri = pictureUri;
        // Hidden when there is no URI, or when a URI that is not https is not an image by MIME
        // type; https URIs skip that check and are shown.
        if (pictureUri == null || (!"https".equals(pictureUri.getScheme()) &&
                !MimeType.fromUri(getContext(), pictureUri).isImage())) {
            picture.setVisibility(View.GONE);
        } else {
            // GIFs load through Glide's animated-GIF path and other images through the shared
            // Picasso instance, both with the same placeholder.
            if (MimeType.fromUri(getContext(), pictureUri).isGif()) {
                Glide.with(getContext())
                        .asGif()
                        .load(pictureUri)
                        .apply(new RequestOptions().placeholder(R.drawable.pc_thumbnail_placeholder))
                        .into(picture);
            } else {
                RcsApplication.getRcsComponent().getPicasso().load(pictureUri)
                        .placeholder(R.drawable.pc_thumbnail_placeholder)
                        .into(picture);
            }
            picture.setVisibility(View.VISIBLE);
        }
    }

    public final void setSubject(final String subject) {
        // A blank subject hides both its title and its content.
        if (StringUtils2.isBlank(subject)) {
            subjectTitle.setVisibility(GONE);
            subjectContent.setVisibility(GONE);
        } else {
            subjectTitle.setVisibility(VISIBLE);
            subjectContent.setText(subject);
            subjectContent.setVisibility(VISIBLE);
        }
    }

    public final void setSpacingVisible(final boolean visible) {
        contentSpacing.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * When important is true but show is false, the subject line is reused for the important text,
     * overwriting any subject set earlier. When important is false, show keeps the marker's space
     * with INVISIBLE; otherwise the marker collapses with GONE.
     */
    public final void setImportant(
            final boolean important,
            final boolean show
    ) {
        if (important) {
            this.important.setVisibility(VISIBLE);
            if (!show) {
                subjectContent.setVisibility(VISIBLE);
                subjectContent.setText(R.string.call_item_enriched_call_important);
            }
        } else {
            this.important.setVisibility(show ? INVISIBLE : GONE);
        }
    }

    public final void setReadyToShow(final boolean readyToShow) {
        this.readyToShow = readyToShow;
    }

    public final boolean isReadyToShow() {
        return readyToShow;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_location) {
            if (location != null) {
                // Four decimals per coordinate, e.g. 52.52 and 13.405 give "52.5200,13.4050".
                String label = String.format(Locale.US, "%.4f,%.4f", location.getLatitude(), location.getLongitude());
                IntentLauncher.openMapLocation(getContext(), location.getLatitude(), location.getLongitude(), label, true);
            }
        } else if (v.getId() == R.id.iv_picture) {
            if (pictureUri != null) {
                // https pictures open in an external viewer through ACTION_VIEW, and NEW_TASK lets
                // the start work from a context that is not an activity; other URIs are opened by
                // their file path.
                if ("https".equals(pictureUri.getScheme())) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, pictureUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    IntentLauncher.openFilePath(getContext(), pictureUri.getPath(), true);
                }
            }
        } else if (v.getId() == R.id.iv_collapse) {
            collapsed = !collapsed;
            // Ratio of compact to full content height: 40 px over 200 px gives 0.2, which shrinks
            // the card background to the compact strip's height. Both views must already have been
            // measured.
            final float cardCollapsedPivotScale = (float) contentCollapsed.getMeasuredHeight() / contentContainer.getMeasuredHeight();
            // The content scales toward a line at the compact strip's height.
            contentContainer.setPivotY(contentCollapsed.getMeasuredHeight());
            if (collapsed) {
                // Collapsing shrinks the card to that ratio, scales the content to zero while
                // fading it out, fades the compact strip in and turns the icon to 0 degrees, each
                // over 150 ms.
                cardBackground.animate().setDuration(150).scaleY(cardCollapsedPivotScale);
                contentContainer.animate()
                        .setDuration(150)
                        .scaleY(0)
                        .alpha(0f)
                        .setListener(new CollapseEndListener(this));
                contentCollapsed.animate()
                        .setDuration(150)
                        .alpha(1f)
                        .setListener(new ContentShowStartListener(this));
                collapseIcon.animate()
                        .setDuration(150)
                        .rotation(0f);
            } else {
                // Expanding reverses the content, strip and icon animations; the card background
                // is not animated in this branch, and the ratio goes to CardExpandStartListener
                // instead.
                contentContainer.animate()
                        .setDuration(150)
                        .scaleY(1)
                        .alpha(1f)
                        .setListener(new CardExpandStartListener(this, cardCollapsedPivotScale));
                contentCollapsed.animate()
                        .setDuration(150)
                        .alpha(0f)
                        .setListener(new ContentHideEndListener(this));
                collapseIcon.animate()
                        .setDuration(150)
                        .rotation(180f);
            }
        }
    }
}
