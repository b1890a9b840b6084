/*
 * Builds the enriched-call composer form as a vertical stack of optional rows, each created on
 * demand: an urgent label, a subject block, a picture block and a location block. The subject
 * block is a label, an editable field and a strip of predefined subjects; the picture block is a
 * label row plus a photo frame, and the location block is a label row plus a map image. Each show
 * or set method builds its row the first time and reuses it afterwards, while the matching hide
 * method removes the views and nulls the fields, so a null field means that row is absent. Picture
 * and subject insertion indexes are counted from the urgent and subject views that already exist.
 * The click, editor and selection callbacks are read when a row is built, so they should be set
 * before the first show call.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.precall.ui.ComposerView;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;
import com.meldalio.joyn.common.ui.widget.CustomEditText;
import com.meldalio.joyn.common.ui.widget.DoneActionMultilineEditText;
import com.meldalio.joyn.common.ui.widget.LoadingWheelView;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

import java.io.File;

/**
 * Implements ComposerView so callers drive it through show, hide and get calls, and
 * CustomEditText.MaxLengthCallback so the subject editor can report overflow back to this form.
 */
public class ContactProfileEnCallForm extends LinearLayout implements ComposerView, CustomEditText.MaxLengthCallback {

    /**
     * Null whenever the subject block is absent; getSubject and hasAnyParams rely on that.
     */
    DoneActionMultilineEditText subjectEditor;
    Picasso picasso;
    View.OnClickListener editClickListener;

    LinearLayout predefinedSubjects;

    GestureDetector gestureDetector;

    Toast toast;
    boolean tapEnabled = false;

    /**
     * The urgent row; its presence alone is the urgent flag returned by isUrgentSet.
     */
    private TextView importantLabel;
    /**
     * Marks the subject block of three views (label, editor, predefined strip) as present;
     * showPicture counts those three views when choosing its insertion index.
     */
    private TextView subjectLabel;

    private LinearLayout pictureSection;
    private TextView pictureEditButton;
    private PhotoFrame pictureView;

    private LinearLayout locationSection;
    private TextView locationEditButton;
    private ImageView locationView;

    private Typeface regularTypeface;
    private Typeface lightTypeface;

    /**
     * Gate checked by showPicture; init turns it on and setPictureEnabled can turn it off.
     */
    private boolean pictureAllowed;
    private int sectionMargin;
    private int contentMargin;
    /**
     * Resource id of the color state list named by the theme attribute resolved in init, applied
     * to the urgent label's text.
     */
    private int optionColorResId;

    /**
     * Returned by getPictureFile only while the photo frame exists; hidePicture clears it.
     */
    File pictureFile;
    private Location location;

    private View.OnClickListener clickListener;
    private TextView.OnEditorActionListener editorActionListener;
    private ActionMode.Callback selectionCallback;

    /**
     * Photo tile built as a FrameLayout stack: the cropped image fills it, a caption strip sits at
     * the bottom, a white view is laid over that strip with the same bottom layout, and a loading
     * wheel and delivery status indicator are centered on top. The form posts its progress and
     * state runnables to this frame.
     */
    final class PhotoFrame extends FrameLayout {
        final ContactProfileEnCallForm form = ContactProfileEnCallForm.this;

        ImageView pictureImage;
        View scrimView;
        TextView captionView;
        LoadingWheelView loadingWheel;
        DeliverStatusView deliverStatus;

        PhotoFrame(Context context) {
            super(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            pictureImage = new ImageView(getContext());
            pictureImage.setId(R.id.item_details);
            pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pictureImage.setAdjustViewBounds(true);
            addView(pictureImage, params);

            RelativeLayout captionWrapper = new RelativeLayout(getContext());
            // Padding of 10, 15, 8 and 5 dp (left, top, right, bottom) is converted to pixels for
            // the current screen density.
            captionWrapper.setBackgroundResource(R.drawable.bg_chat_item_text_scrim);
            captionWrapper.setPadding(ViewUtils.dpToPx(getContext(), 10), ViewUtils.dpToPx(getContext(), 15), ViewUtils.dpToPx(getContext(), 8), ViewUtils.dpToPx(getContext(), 5));

            captionView = new TextView(getContext());
            captionView.setTextColor(Color.WHITE);
            // Reads the outer form's light typeface, which init creates before any frame can be
            // built.
            captionView.setTypeface(lightTypeface);
            captionView.setGravity(Gravity.END);
            // getDimension already returns pixels, so the pixel unit keeps the size from being
            // scaled a second time.
            captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_label_size));
            RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            captionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            captionWrapper.addView(captionView, captionParams);

            FrameLayout.LayoutParams captionWrapperParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            captionWrapperParams.gravity = Gravity.BOTTOM;
            addView(captionWrapper, captionWrapperParams);

            scrimView = new View(getContext());
            scrimView.setBackgroundColor(Color.WHITE);
            // Reuses the caption strip's bottom-gravity parameters, so the white view covers the
            // same band as the caption.
            addView(scrimView, captionWrapperParams);

            loadingWheel = new LoadingWheelView(getContext());
            FrameLayout.LayoutParams wheelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wheelParams.gravity = Gravity.CENTER;
            addView(loadingWheel, wheelParams);

            deliverStatus = new DeliverStatusView(getContext());
            // The status indicator starts in state 0 before any delivery update is posted.
            deliverStatus.setState(0);
            addView(deliverStatus, wheelParams);
        }

        /**
         * Queues the image load on the frame's UI-thread queue, so it runs in a later pass rather
         * than during the caller's call.
         */
        public final void loadPicture(final File photoFile) {
            post(new ImageLoadRunnable(this, photoFile));
        }
    }

    public ContactProfileEnCallForm(Context context) {
        super(context);
        init();
    }

    public ContactProfileEnCallForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactProfileEnCallForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Don't init the view if we're in the designer
        if (isInEditMode()) {
            return;
        }
        // Dagger fills the injected fields such as picasso here; showLocation loads its map
        // through picasso, so this must run first.
        RcsApplication.getRcsComponent().inject(this);
        setOrientation(LinearLayout.VERTICAL);

        // Animates children as rows are added and removed by the show and hide methods.
        LayoutTransition layoutTransition = new LayoutTransition();
        setLayoutTransition(layoutTransition);

        // Casting the dimensions to int drops any fractional pixel.
        sectionMargin = (int) getResources().getDimension(R.dimen.contact_profile_precall_layout_section_margin);
        contentMargin = (int) getResources().getDimension(R.dimen.contact_profile_precall_layout_section_content_margin);

        regularTypeface = Typeface.create("sans-serif-regular", Typeface.NORMAL);
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        TypedValue typedValue = new TypedValue();
        // Passing true makes resolveAttribute follow references, so resourceId names the color
        // resource the theme points at.
        getContext().getTheme().resolveAttribute(R.attr.customPreCallMenuOptionForegroundColor, typedValue, true);
        optionColorResId = typedValue.resourceId;

        pictureAllowed = true;

        setClipChildren(false);
        setClipToPadding(false);
        // Top padding equals sectionMargin while there is no urgent row; resetOptions drops it to
        // zero when that row is added and hideUrgent restores it.
        setPadding(0, sectionMargin, 0, 0);
        editClickListener = new SubjectOptionClickListener(this);
        gestureDetector = new GestureDetector(getContext(), new SubjectGestureListener(this));
    }

    /**
     * Builds a gray, regular-weight caption from a string resource; it is focusable in touch mode
     * so submitSubject can move focus onto the subject label.
     */
    private TextView createLabel(int textRes) {
        TextView label = new TextView(getContext());
        label.setTextColor(0xFF959595);
        label.setTypeface(regularTypeface);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_label_size));
        label.setFocusableInTouchMode(true);
        label.setText(textRes);
        return label;
    }

    /**
     * Builds the blue edit link placed beside a row label. It takes whatever clickListener is set
     * at this moment, so setOptionClickListener must come before the row is built. Callers tag it
     * with its PreCallOption and an edit-mode value of 1, and the shared listener receives these
     * tags with the view.
     */
    private TextView createEditButton() {
        TextView editButton = new TextView(getContext());
        editButton.setText(R.string.precall_location_edit_label);
        editButton.setTextColor(0xFF009DDF);
        editButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        editButton.setPadding(contentMargin, 0, contentMargin, 0);
        editButton.setTypeface(regularTypeface);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_small_label_size));
        editButton.setFocusableInTouchMode(true);
        editButton.setOnClickListener(clickListener);
        return editButton;
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }


    /**
     * Shows the URGENT option, or hides it if it is already shown
     */
    @Override
    public final void resetOptions() {
        // Toggle: the first call builds the urgent label and inserts it at index 0, above every
        // other row; the next call removes it through hideUrgent.
        if (importantLabel == null) {
            importantLabel = new TextView(getContext(), null, R.style.TextAppearance_CustomTheme_Light);
            importantLabel.setId(R.id.item_details);
            importantLabel.setText(PreCallOption.URGENT.getLabelRes());
            importantLabel.setTextColor(ContextCompat.getColorStateList(getContext(), optionColorResId));
            importantLabel.setTypeface(lightTypeface);
            importantLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_text_size));
            importantLabel.setPadding(0, sectionMargin, 0, sectionMargin);
            importantLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(PreCallOption.URGENT.getIconRes()), null, null, null);

            // Add the option
            addView(importantLabel, 0, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.contact_profile_precall_photo_width), LinearLayout.LayoutParams.WRAP_CONTENT));
            // The urgent label carries sectionMargin padding above and below, so the form's own
            // top padding is removed while the label is shown.
            setPadding(0, 0, 0, 0);
        } else {
            hideUrgent();
        }
    }


    @Override
    public final void setActionModeCallback(ActionMode.Callback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }


    @Override
    public final void setOptionClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public final void setSubjectEditorListener(TextView.OnEditorActionListener listener) {
        this.editorActionListener = listener;
    }


    /**
     * Shows the picture row with the given file
     */
    @Override
    public final void showPicture(File photo) {
        // Both checks run before any view is built, so a disabled form or a missing file leaves
        // the layout unchanged. A null photo throws at exists.
        if (!pictureAllowed) {
            Timber.i("Unable to set picture: disabled");
            return;
        }
        if (!photo.exists()) {
            Timber.d("Unable to set picture: invalid file");
            return;
        }
        if (pictureSection == null) {
            // Counts the views already above the picture block: 1 for the urgent label and 3 for
            // the subject block. With both present the row goes to index 4 and the frame to 5;
            // with neither, to 0 and 1.
            int insertIndex = ((importantLabel != null) ? 1 : 0) + ((subjectLabel != null) ? 3 : 0);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Insert a row with a field label and an edit button
            pictureSection = createRow();
            TextView label = createLabel(PreCallOption.PICTURE.getLabelRes());
            pictureSection.addView(label, rowLayoutParams);
            pictureEditButton = createEditButton();
            // The edit button and the frame get the same option and edit-mode tags, so clicks on
            // either reach the listener with identical tags.
            pictureEditButton.setTag(R.id.precall_form_key_option, PreCallOption.PICTURE);
            pictureEditButton.setTag(R.id.precall_form_key_edit_mode, 1);
            pictureSection.addView(pictureEditButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(pictureSection, insertIndex, rowLayoutParams);

            // Add a frame with a cropped picture
            pictureView = new PhotoFrame(getContext());
            LayoutParams pictureSectionParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.contact_profile_precall_photo_width), getResources().getDimensionPixelSize(R.dimen.contact_profile_precall_photo_height));
            pictureSectionParams.topMargin = contentMargin;
            pictureSectionParams.bottomMargin = sectionMargin;
            addView(pictureView, insertIndex + 1, pictureSectionParams);
            pictureView.loadPicture(photo);
            pictureView.setTag(R.id.precall_form_key_option, PreCallOption.PICTURE);
            pictureView.setTag(R.id.precall_form_key_edit_mode, 1);
            pictureView.setOnClickListener(clickListener);
        } else {
            // When the row already exists only the image is replaced; the tags and listener set at
            // creation stay.
            pictureView.loadPicture(photo);
        }
    }


    /**
     * Displays the location row with the map
     */
    @Override
    public final void showLocation(Location location) {

        LinearLayout.LayoutParams rowLayoutParams;
        // Unlike the picture and subject blocks, the location block has no insertion index and is
        // appended after every existing child, so its position depends on the order in which the
        // blocks were shown.
        if (locationSection == null) {

            // Insert a row with a field label and an edit button
            rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            locationSection = createRow();
            TextView label = createLabel(PreCallOption.LOCATION.getLabelRes());
            locationSection.addView(label, rowLayoutParams);
            locationEditButton = createEditButton();
            locationEditButton.setTag(R.id.precall_form_key_option, PreCallOption.LOCATION);
            locationEditButton.setTag(R.id.precall_form_key_edit_mode, 1);
            locationSection.addView(locationEditButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(locationSection, rowLayoutParams);

            // Add the map placeholder
            locationView = new ImageView(getContext());
            locationView.setId(R.id.item_details);
            locationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            locationView.setBackgroundResource(R.drawable.bg_call_log_enriched_call_item);
            locationView.setTag(R.id.precall_form_key_option, PreCallOption.LOCATION);
            locationView.setOnClickListener(clickListener);
            rowLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.contact_profile_precall_photo_width), getResources().getDimensionPixelSize(R.dimen.contact_profile_precall_photo_height));
            rowLayoutParams.topMargin = contentMargin;
            rowLayoutParams.bottomMargin = sectionMargin;
            addView(locationView, rowLayoutParams);
        }

        // If we have a location, load screenshot into an image view
        if (location != null) {
            // The map image comes from a static-map URL built by LocationUtils. Picasso's fit
            // needs the target's size, so the load waits until the image view has been laid out.
            picasso.load(LocationUtils.getGoogleMapsImageUrl(location.getLatitude(), location.getLongitude())).fit().centerCrop().into(locationView);
            // Reapplying the click listener lets a listener set after the row was built take
            // effect once a location arrives.
            locationView.setOnClickListener(clickListener);
        }
        // Stored even when null, which is how showLocationProgress leaves the row without a
        // location.
        this.location = location;
    }


    /**
     * Sets the subject and shows the subject row
     */
    @Override
    public final void setSubject(String subject) {
        // The subject block is built once: its label, editor and predefined strip go at
        // consecutive indexes just below the urgent row, if that row is present.
        if (subjectLabel == null) {
            int insertIndex = (importantLabel != null ) ? 1 : 0;
            LinearLayout.LayoutParams subjectLabeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Insert a row labeled "Subject"
            subjectLabel = createLabel(PreCallOption.SUBJECT.getLabelRes());
            addView(subjectLabel, insertIndex, subjectLabeLayoutParams);

            // Inflate the subject edit text
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the XML root's layout params are not applied;
            // rowLayoutParams is supplied when the editor is added below.
            subjectEditor = (DoneActionMultilineEditText) inflater.inflate(R.layout.contact_profile_encall_subject, null);

            subjectEditor.setId(R.id.item_details);
            subjectEditor.setPadding(0, contentMargin, 0, sectionMargin);
            // Replaces any filters set in the layout with a SubjectLengthFilter bound to this
            // form; onLengthExceeded, registered through setCallback, is an empty method.
            subjectEditor.setFilters(new InputFilter[]{ new SubjectLengthFilter(this) });

            subjectEditor.setCallback(this);
            subjectEditor.setOnEditorActionListener(editorActionListener);
            subjectEditor.setCustomSelectionActionModeCallback(selectionCallback);
            subjectEditor.addTextChangedListener(new SubjectTextWatcher(this));

            LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.contact_profile_precall_photo_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(subjectEditor, insertIndex+1, rowLayoutParams);

            // Inflated with this form as parent but not attached, so the XML layout params are
            // built as LinearLayout params before addView.
            predefinedSubjects = (LinearLayout) inflater.inflate(R.layout.pre_call_predefined_subject_container, this, false);
            predefinedSubjects.setOnTouchListener(new ScrollTouchListener(this));

            addView(predefinedSubjects, insertIndex+2);
            String[] predefinedSubjectsList = getContext().getResources().getStringArray(R.array.pre_call_predefined_subjects);
            // Adds a text view for each predefined subject and a separator after every item but
            // the last; three subjects give item, separator, item, separator, item.
            for (String subjectString : predefinedSubjectsList) {
                TextView textview = (TextView) inflater.inflate(R.layout.pre_call_predefined_subject_item, predefinedSubjects, false);
                textview.setText(subjectString);
                predefinedSubjects.addView(textview);
                if (subjectString != predefinedSubjectsList[predefinedSubjectsList.length - 1]) {
                    inflater.inflate(R.layout.pre_call_predefined_subject_separator, predefinedSubjects);
                }
            }

        }
        // Runs on every call, so a later setSubject overwrites the editor text and brings the
        // keyboard up again.
        subjectEditor.setText(subject);
        subjectEditor.enableTouch();
        // Show the keyboard for the subject
        ViewUtils.postShowKeyboard(subjectEditor);
        subjectEditor.requestFocus();
    }

    /**
     * Enables or disables picture sending functionality
     */
    @Override
    public final void setPictureEnabled(boolean enabled) {
        // Only later showPicture calls are affected; a picture row already shown stays.
        this.pictureAllowed = enabled;
    }


    @Override
    public final void onLengthExceeded(int overflow) {
    }


    @Override
    public final void showProgress(long transferred, long total) {
        // Progress is drawn by a runnable posted to the frame so that it runs on the UI thread;
        // without a picture row the update is dropped.
        if (pictureView != null) {
            pictureView.post(new ProgressUpdateRunnable(pictureView, transferred, total));
        }
    }

    /**
     * Empties the form: urgent, subject, picture and location are all hidden.
     */
    public final void clear() {
        hideUrgent();
        hideSubject();
        hidePicture();
        hideLocation();
    }

    /**
     * Removes the urgent row
     */
    @Override
    public final void hideUrgent() {
        // Also restores the sectionMargin top padding that resetOptions removed.
        if (importantLabel != null) {
            removeView(importantLabel);
            importantLabel = null;
            setPadding(0, sectionMargin, 0, 0);
        }
    }


    /**
     * Programmatically submits subject.
     */
    @Override
    public final void onBackPressed2() {
        // Sends the subject editor to the editor listener as if the search action key were
        // pressed, with no key event; setSubjectEditorListener must have been called first.
        this.editorActionListener.onEditorAction(subjectEditor, EditorInfo.IME_ACTION_SEARCH, null);
    }


    @Override
    public final boolean isUrgentSet() {
        return importantLabel != null;
    }


    /**
     * Hides subject
     */
    @Override
    public final void hideSubject() {
        // Each of the three subject views is checked and removed separately, so a partly built
        // block is still cleared.
        if (subjectLabel != null) {
            removeView(subjectLabel);
            subjectLabel = null;
        }
        if (subjectEditor != null) {
            // Hide the keyboard and move the focus away from the editor
            submitSubject();
            removeView(subjectEditor);
            subjectEditor = null;
        }
        if (null != predefinedSubjects) {
            removeView(predefinedSubjects);
            predefinedSubjects = null;
        }
    }


    @Override
    public final String getSubject() {
        // The editor gives an empty string, not null, while the block is shown and empty, so
        // hasAnyParams counts an open but empty subject.
        return ((subjectEditor != null) ? subjectEditor.getText().toString() : null);
    }


    /**
     * Removes picture row
     */
    @Override
    public final void hidePicture() {
        if (pictureFile != null) {
            removeView(pictureView);
            pictureFile = null;
        }
        // Clearing the row and its edit button makes the next showPicture build a new row and a
        // new frame.
        if (pictureSection != null) {
            removeView(pictureSection);
            pictureSection = null;
            pictureEditButton = null;
        }
    }


    @Override
    public final File getPictureFile() {
        // Tied to whether the frame exists, not to pictureFile alone.
        return ((pictureView != null) ? pictureFile : null);
    }


    /**
     * Shows the location row with an empty location
     */
    @Override
    public final void showLocationProgress() {
        // The row is shown without a location, so no map is requested and getLocation returns
        // null until a real location is set.
        showLocation(null);
    }

    /**
     * Removes location row
     */
    @Override
    public final void hideLocation() {
        // Clearing location as well keeps getLocation at null until showLocation runs again.
        if (locationSection != null) {
            removeView(locationSection);
            locationSection = null;
            locationEditButton = null;
        }
        if (locationView != null) {
            removeView(locationView);
            locationView = null;
        }
        location = null;
    }


    @Override
    public final Location getLocation() {
        return ((locationView != null) ? location : null);
    }


    @Override
    public final void updateState() {
        // Resets the form by hiding all four blocks, in the same order as clear.
        hideUrgent();
        hideSubject();
        hidePicture();
        hideLocation();
    }


    @Override
    public final boolean hasAnyParams() {
        // True as soon as any block holds a value: the urgent row, a subject editor, a stored
        // location with its map view, or a picture file with its frame.
        return isUrgentSet() || getSubject() != null || getLocation() != null || getPictureFile() != null;
    }


    @Override
    public final void showDelivered() {
        // Delivery states are shown by posting a runnable to the photo frame; with no picture row
        // the call does nothing.
        if (pictureView != null) {
            pictureView.post(new DeliveredStateRunnable(pictureView));
        }
    }


    @Override
    public final void showDisplayed() {
        if (pictureView != null) {
            pictureView.post(new DisplayedStateRunnable(pictureView));
        }
    }


    @Override
    public final void showSent() {
        // Delegates to showSessionError, so the frame receives the same runnable as for a session
        // error.
        showSessionError();
    }


    @Override
   public final void resetFields() {
        if (pictureView != null) {
            pictureView.post(new SendingStateRunnable(pictureView));
        }
    }


    @Override
    public final void showSessionError() {
        if (pictureView != null) {
            pictureView.post(new FailedStateRunnable(pictureView));
        }
    }

    @Override
    public final void submitSubject() {
        if (subjectEditor != null) {
            // The keyboard is hidden and the editor's focus cleared before the label asks for
            // focus, so focus ends on the focusable subject label.
            ViewUtils.hideKeyboardAndFocus(this, (View) null);
            subjectEditor.clearFocus();
        }
        if (subjectLabel != null) {
            subjectLabel.requestFocus();
        }
    }
}
