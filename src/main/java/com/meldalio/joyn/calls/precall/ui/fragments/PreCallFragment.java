/*
 * Dialog fragment that shows the call composer content of a call: the urgent flag, a subject, a
 * map preview of a shared location and a picture with its delivery status. newInstance stores the
 * info and picture status in the arguments, and onCreateView binds the views with ButterKnife and
 * renders them once. CallComposerRequest events received over EventBus between onStart and onStop
 * render them again. Every render goes through updateCallComposerInfo, which does nothing once the
 * views are unbound.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.precall.CallComposerRequest;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class PreCallFragment extends DialogFragment {

    /**
     * These three fields are filled by the RCS component in onCreate, so they can be used only
     * from onCreate onward.
     */
    @Inject
    Picasso picasso;

    @Inject
    CallShareManager callShareManager;

    @Inject
    CallStateController gsmCallApi;

    /**
     * The views below are bound in onCreateView and set back to null when onDestroyView unbinds
     * them, so code running outside that window sees nulls.
     */
    @BindView(R.id.pre_call_fragment_urgent_icon)
    FloatingActionButton urgentFab;

    @BindView(R.id.pre_call_fragment_subject)
    TextView subject;

    @BindView(R.id.pre_call_fragment_location)
    ImageView location;

    @BindView(R.id.pre_call_fragment_image)
    ImageView image;

    @BindView(R.id.pre_call_fragment_image_container)
    View imageContainer;

    @BindView(R.id.pre_call_fragment_image_status)
    TextView imageStatus;

    @BindView(R.id.pre_call_fragment_attachments_container)
    View attachmentsContainer;

    @BindView(R.id.pre_call_fragment_attachments_separator)
    View attachmentsSeparator;

    private Unbinder unbinder;

    TintManager tintManager;

    /**
     * Both values go into the arguments bundle, which onCreateView reads back, including after the
     * system recreates the fragment. A null or blank picture status hides the status label.
     */
    public static PreCallFragment newInstance(EnrichedCallLog.CallComposer.Info info, String pictureStatus) {
        PreCallFragment fragment = new PreCallFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.meldalio.joyn.PreCallFragment.info", info);
        args.putString("com.meldalio.joyn.PreCallFragment.picture_status", pictureStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button is shown when the call is marked important or when the call is outgoing, and its
     * selected state mirrors the flag. On an incoming call that is not important it is hidden.
     */
    final void updateUrgentFab(boolean important) {
        if (important || gsmCallApi.isOutgoing()) {
            urgentFab.setSelected(important);
            urgentFab.setVisibility(View.VISIBLE);
        } else {
            urgentFab.setVisibility(View.GONE);
        }
    }

    /**
     * Renders one call composer info onto the bound views. A null info hides the urgent button and
     * leaves every other view as it was.
     */
    private void updateCallComposerInfo(EnrichedCallLog.CallComposer.Info info, String pictureStatus) {
        if (urgentFab == null) {
            // we expect this to happen when the fragment is being destroyed
            Timber.d("Skipping updating call composer info due fragment already being " +
                    "destroyed [info: %1$s; pictureStatus: %2$s]", info, pictureStatus);
            return;
        }

        Timber.d("Updating call composer info [info: %1$s; pictureStatus: %2$s]", info, pictureStatus);
        if (info != null) {
            updateUrgentFab(info.isImportant());

            // subject
            if (!StringUtils2.isBlank(info.getSubject())) {
                ViewUtils.setVisibilityIfChanged(subject, View.VISIBLE);
                if (subject != null) {
                    subject.setText(info.getSubject());
                }
            } else {
                ViewUtils.setVisibilityIfChanged(subject, View.GONE);
            }

            // location
            Location sharedLocation = info.getLocation();
            // Only this line ever shows the map preview, so an info without a location leaves the
            // preview's visibility unchanged.
            if (this.location != null && sharedLocation != null) {
                this.location.setVisibility(View.VISIBLE);
                this.location.setOnClickListener(new LocationClickListener(this, sharedLocation));
                // Picasso fits and center-crops the static map image into the preview and shows a
                // flat color placeholder until the image arrives.
                picasso.load(LocationUtils.getGoogleMapsImageUrl(sharedLocation.getLatitude(), sharedLocation.getLongitude()))
                        .placeholder(new ColorDrawable(Color.parseColor("#ffe4e4e4")))
                        .fit()
                        .centerCrop()
                        .into(this.location);
            }

            // image attachment
            Uri fileUri = null;
            // When the picture has a local file, that file is used in preference to its remote
            // URL.
            if (info.getPicture() != null) {
                if (info.getPicture().getLocalFile() != null) {
                    fileUri = Uri.fromFile(info.getPicture().getLocalFile());
                } else {
                    fileUri = info.getPicture().getRemoteUrl();
                }
            }
            // The picture is shown only when a MIME type is found for the URI. With no URI the
            // type stays null and the container is left untouched.
            MimeType mimeType = fileUri != null ? MimeType.fromUri(getContext(), fileUri) : null;

            if (imageContainer != null && mimeType != null) {
                imageContainer.setVisibility(View.VISIBLE);
                imageContainer.setOnClickListener(new AttachmentClickListener(this, fileUri));
                // GIFs load through Glide so that they animate. Other images load through Picasso
                // with the same placeholder as the map.
                if (mimeType.isGif()) {
                    Glide.with(image.getContext())
                            .asGif()
                            .load(fileUri)
                            .into(image);
                } else {
                    picasso.load(fileUri)
                            .placeholder(new ColorDrawable(Color.parseColor("#ffe4e4e4")))
                            .into(image);
                }

                if (imageStatus != null) {
                    imageStatus.setVisibility(View.VISIBLE);
                    // "displayed" and "delivered" each get their own label, and a null or blank
                    // status hides the label. Any other value, for example "sending", is shown as
                    // failed.
                    if ("displayed".equals(pictureStatus)) {
                        imageStatus.setText(R.string.chat_item_state_displayed);
                    } else if ("delivered".equals(pictureStatus)) {
                        imageStatus.setText(R.string.chat_item_state_delivered);
                    } else if (StringUtils2.isBlank(pictureStatus)) {
                        imageStatus.setText(null);
                        imageStatus.setVisibility(View.GONE);
                    } else {
                        imageStatus.setText(R.string.chat_item_state_failed);
                    }
                }
            }

            if (location != null && fileUri != null) {
                ViewUtils.setVisibilityIfChanged(attachmentsSeparator, View.VISIBLE);
            }

        } else {
            urgentFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because onCreateView reads gsmCallApi and a render uses
        // picasso.
        RcsApplication.getRcsComponent().inject(this);
        tintManager = new TintManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.pre_call_fragment, container, false);
        unbinder = ButterKnife.bind(this, result);
        // Only outgoing calls can toggle urgency. On incoming calls the button only displays the
        // flag.
        if (gsmCallApi.isOutgoing() && urgentFab != null) {
            urgentFab.setOnClickListener(new UrgentFabClickListener(this));
        }
        Bundle args = getArguments();
        // Without arguments, nothing is rendered until an EventBus update arrives.
        if (args != null) {
            EnrichedCallLog.CallComposer.Info info = args.getParcelable("com.meldalio.joyn.PreCallFragment.info");
            String pictureStatus = args.getString("com.meldalio.joyn.PreCallFragment.picture_status");
            updateCallComposerInfo(info, pictureStatus);
        }
        // Adjust the attachments padding to the number of subject lines
        subject.addOnLayoutChangeListener(new AttachmentsPaddingListener(this));
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null, which is why updateCallComposerInfo checks
        // urgentFab before rendering.
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPreCallInfoUpdate(CallComposerRequest request) {
        Timber.d("Received info update [info=%1$s; pictureStatus=%2$s]",
                request.getInfo(), request.getNumber());
        updateCallComposerInfo(request.getInfo(), request.getNumber());
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when a subscriber registers twice, so the check keeps a repeated
        // registration from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates posted while the fragment is stopped are not received, so the views keep their
        // last rendered state until the next event after onStart.
        EventBus.getDefault().unregister(this);
    }

}
