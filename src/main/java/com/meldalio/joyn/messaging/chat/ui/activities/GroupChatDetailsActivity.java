/*
 * Shows one group chat's details: a collapsing header with the subject and picture, a participants
 * list, and a strip of shared media. onCreate reads the chat id from the intent and loads it into
 * the view model. It then registers observers on the model's LiveData, so the header, participant
 * numbers and media adapter refresh whenever the model publishes. A picture change goes through a
 * bottom sheet to the camera (after a permission request) or the gallery. The result returns in
 * onActivityResult and is handed to viewModel.setImage. Static accessors let the listener and
 * observer objects built here reach the private fields.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.camera.ui.activities.CameraActivity;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.messaging.chat.ui.fragments.ParticipantsListFragment;
import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.GalleryItemViewHolder;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.Sequence;

public final class GroupChatDetailsActivity extends PermissionsActivity
        implements ParticipantsListFragment.ParticipantsCallbacks {
    /**
     * Request codes for the two picture sources; they must differ, since onActivityResult routes
     * each result by this value alone.
     */
    private static final int ACTION_SELECT_PHOTO = 1;
    private static final int ACTION_SELECT_MEDIA_FROM_GALLERY = 2;
    public static final Companion companion = new Companion((byte) 0);
    /**
     * Assigned in onCreate, so onActivityResult, showPictureOptions and the static accessors
     * assume onCreate has already run.
     */
    private GroupChatDetailsViewModel viewModel;
    private ParticipantsListFragment participantsFragment;
    /**
     * Written only through setOwner and read only through isOwner; nothing else in this class uses
     * it.
     */
    private boolean owner;
    /**
     * Lazily created map from view id (boxed int) to the View it resolved to; see findCachedView.
     */
    private HashMap viewCache;

    /**
     * onCreate reads the same "groupChatId" key, so both places must use identical spelling; a
     * null id is passed straight on to loadGroupChat.
     */
    public static final Intent createIntent(Context context, String groupChatId) {
        return new Intent(context, GroupChatDetailsActivity.class).putExtra("groupChatId", groupChatId);
    }

    /**
     * Static accessors for private state, used by the listener and observer instances created in
     * onCreate and showPictureOptions.
     */
    public static final GroupChatDetailsViewModel getViewModel(GroupChatDetailsActivity activity) {
        return activity.viewModel;
    }

    public static final void setParticipantsFragment(GroupChatDetailsActivity activity,
            ParticipantsListFragment participantsFragment) {
        activity.participantsFragment = participantsFragment;
    }

    public static final void setOwner(GroupChatDetailsActivity activity, boolean owner) {
        activity.owner = owner;
    }

    public static final ParticipantsListFragment getParticipantsFragment(GroupChatDetailsActivity activity) {
        return activity.participantsFragment;
    }

    public static final boolean isOwner(GroupChatDetailsActivity activity) {
        return activity.owner;
    }

    /**
     * Empty on purpose: the base class's status bar colouring is not run for this screen.
     */
    @Override
    protected void setWindowStatusBarColor() {
    }

    /**
     * Swaps whatever theme the base class picks for its translucent variant from ThemeUtils.
     */
    @Override
    protected int getThemeResourceId(int themeId) {
        return ThemeUtils.getTranslucentTheme(themeId);
    }

    /**
     * Finishes directly; the toolbar home button also lands here through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onContactClicked(String contact) {
        // Compares numbers through PhoneNumbers rather than with equals, so differently formatted
        // copies of the device's own number still match.
        Context context = this;
        // Own number has no contact profile to open
        if (!PhoneNumbers.isSameNumberAsString(PhoneNumbers.getDefaultPhoneNumber(context), contact)) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context,
                    R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            ActivityCompat.startActivity(context, ContactProfileActivity.createIntent(context, contact), options.toBundle());
        }
    }

    /**
     * Required by ParticipantsCallbacks; participant changes are not reflected on this screen.
     */
    @Override
    public void onParticipantCountChanged(int count) {
    }

    @Override
    public void onParticipantRemoved(int count) {
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves the picture unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTION_SELECT_PHOTO) {
                // Camera results are resolved to a file path by ImageUtils from the returned data
                // Uri and intent; a null intent passes null for both.
                String imagePath = ImageUtils.getImagePath(intent != null ? intent.getData() : null, intent, (Activity) this);
                this.viewModel.setImage(imagePath);
            } else if (requestCode == ACTION_SELECT_MEDIA_FROM_GALLERY) {
                // Gallery results carry the path directly in "extra_file_path"; when it is
                // missing, null goes to setImage unchanged.
                String filePath = intent != null ? intent.getStringExtra("extra_file_path") : null;
                this.viewModel.setImage(filePath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_chat_details);
        this.setSupportActionBar((CustomToolBar) this.findCachedView(R.id.toolbar));
        // Buttons normally cannot take focus in touch mode; enabling it gives this view the
        // ability to hold focus.
        Button focusCatcher = (Button) this.findCachedView(R.id.focusCatcher);
        focusCatcher.setFocusableInTouchMode(true);
        // ViewModelProviders returns the same view model across configuration changes, but
        // loadGroupChat is still called on every onCreate.
        this.viewModel = ViewModelProviders.of(this).get(GroupChatDetailsViewModel.class);
        this.viewModel.loadGroupChat(this.getIntent().getStringExtra("groupChatId"));
        EditText subjectEditText = (EditText) this.findCachedView(R.id.subjectEditText);
        subjectEditText.setOnEditorActionListener(new SubjectEditorActionListener(this));
        subjectEditText.setOnFocusChangeListener(new SubjectFocusListener(this));
        ((ImageView) this.findCachedView(R.id.pickPictureButton)).setOnClickListener(new GroupChatDetailsClickListener(this));
        LiveData<GroupChatDetailsViewModel.GroupData> groupData = this.viewModel.getGroupData();
        LifecycleOwner lifecycleOwner = this;
        groupData.observe(lifecycleOwner, (Observer) new HeaderDataObserver<>(this));
        this.viewModel.getDataMngAllowed().observe(lifecycleOwner, (Observer) new DataManagementObserver(this));
        this.viewModel.getParticipantNumbers().observe(lifecycleOwner, (Observer) new ParticipantsObserver<>(this));
        // The title starts fully transparent (colour 0). The app bar offset listener is given the
        // theme's primary text colour, which is also applied as the tint colour.
        int textColor = ViewUtils.resolveThemeAttr(this, android.R.attr.textColorPrimary);
        ((CustomToolBar) this.findCachedView(R.id.toolbar)).setTitleTextColor(0);
        ((AppBarLayout) this.findCachedView(R.id.appBarLayout))
                .addOnOffsetChangedListener(new AppBarOffsetListener(this, textColor));
        this.getTintManager().setTintColor(textColor);
        ((TextView) this.findCachedView(R.id.viewAllMediaBtn)).setOnClickListener(new SharedMediaClickListener(this));
        // The adapter starts empty; MediaListObserver fills it through setItems each time
        // getMembers publishes a value.
        SharedMediaAdapter adapter = new SharedMediaAdapter(this);
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        ((RecyclerView) this.findCachedView(R.id.recycler_view)).addItemDecoration(new GroupChatItemDecoration(this));
        this.viewModel.getMembers().observe(lifecycleOwner, (Observer) new MediaListObserver<>(this, adapter));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Any request code with all permissions granted re-enters openCamera, which now finds the
        // permissions held and starts the camera.
        if (PermissionUtils.allGranted(permissions, grantResults)) {
            this.openCamera();
        }
    }

    private final void openCamera() {
        // checkAndRequestPermissions returns true only when all three permissions are already
        // held. Otherwise it requests them with code 3, and onRequestPermissionResult retries.
        if (this.checkAndRequestPermissions(3, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")) {
            this.startActivityForResult(CameraActivity.newPhotosOnlyIntent(this), ACTION_SELECT_PHOTO);
        }
    }

    public static final void openCamera(GroupChatDetailsActivity activity) {
        activity.openCamera();
    }

    /**
     * The picked file comes back through onActivityResult under ACTION_SELECT_MEDIA_FROM_GALLERY.
     */
    public static final void openGallery(GroupChatDetailsActivity activity) {
        GalleryActivity.Companion galleryCompanion = GalleryActivity.companion;
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class), ACTION_SELECT_MEDIA_FROM_GALLERY);
    }

    /**
     * Builds the picture bottom sheet from a menu resource; PhotoPickDialogListener handles the
     * chosen item.
     */
    public static final void showPictureOptions(GroupChatDetailsActivity activity) {
        BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                .sheet(R.menu.bottom_menu_group_chat_details).listener(new PhotoPickDialogListener(activity));
        if (ViewUtils.isDarkTheme(activity)) {
            builder.darkTheme();
        }
        BottomSheet sheet = builder.build();
        // Nothing to remove while the group has no picture
        if (activity.viewModel.getIcon() == null) {
            sheet.getMenu().removeItem(R.id.action_remove);
        }
        TintManager tintManager = activity.getTintManager();
        // An empty Integer array is passed, so no menu item ids are singled out by the tint call.
        tintManager.tintMenuIcons(sheet.getMenu(), new Integer[0]);
        sheet.show();
    }

    /**
     * Memoises findViewById by id. A lookup that yields null is stored as null, and get then
     * returns null again, so that id is looked up afresh next time. Lookups are only meaningful
     * after setContentView in onCreate.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Backs the shared media RecyclerView and also acts as the click listener for every bound item
     * view.
     */
    static final class SharedMediaAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private final GroupChatDetailsActivity activity;
        /**
         * Kept sorted by MessageTimeComparator; null means no items, and getItemCount then reports
         * 0.
         */
        private List<GroupChatDetailsViewModel.GroupMediaItem> items;
        private final int thumbnailSize;

        public SharedMediaAdapter(GroupChatDetailsActivity activity) {
            super();
            this.activity = activity;
            // 96 dp converted to pixels once, used as both the width and height of every row in
            // onCreateViewHolder.
            this.thumbnailSize = ViewUtils.dpToPx(this.activity, 96.0f);
        }

        public final void setItems(List<GroupChatDetailsViewModel.GroupMediaItem> list) {
            // Observers on the previous items are removed first, so an old item can no longer
            // trigger a refresh at a position that now belongs to another item.
            if (this.items != null) {
                for (GroupChatDetailsViewModel.GroupMediaItem oldItem : this.items) {
                    oldItem.getSubTextData().removeObservers((LifecycleOwner) this.activity);
                }
            }
            List sortedItems;
            if (list != null) {
                // The sequence sort is lazy; toList materialises it into a new list, leaving the
                // caller's list unsorted.
                Sequence sorted = SequencesKt.sortedWith(CollectionsKt.asSequence((Iterable) list), (Comparator) new MessageTimeComparator());
                Sequence sequence = SequencesKt.constrainOnce(sorted);
                if (sequence != null) {
                    sortedItems = SequencesKt.toList(sequence);
                } else {
                    sortedItems = null;
                }
            } else {
                sortedItems = null;
            }
            this.items = sortedItems;
            List<GroupChatDetailsViewModel.GroupMediaItem> currentItems = this.items;
            if (currentItems != null) {
                int position = 0;
                // Each observer captures the item's index in the sorted list. For three items, the
                // observers get positions 0, 1 and 2, matching the adapter positions they update.
                for (GroupChatDetailsViewModel.GroupMediaItem item : currentItems) {
                    item.getSubTextData().observe((LifecycleOwner) this.activity, (Observer) new ItemChangeObserver<>(position, this));
                    position++;
                }
            }
            // Full refresh, because the new sorted order gives no per-item change information.
            this.notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            List<GroupChatDetailsViewModel.GroupMediaItem> currentItems = this.items;
            if (currentItems != null) {
                return currentItems.size();
            }
            return 0;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates GalleryItemViewHolder.
            GalleryItemViewHolder galleryItemViewHolder = (GalleryItemViewHolder) holder;
            List<GroupChatDetailsViewModel.GroupMediaItem> currentItems = this.items;
            if (currentItems != null) {
                GroupChatDetailsViewModel.GroupMediaItem item = currentItems.get(position);
                if (item != null) {
                    View view;
                    // The mime type is tested in a fixed order: image, video, geolocation, audio,
                    // and anything else bound as a file.
                    if (item.getMimeType().isImage()) {
                        view = galleryItemViewHolder.bindImageUrl(item.getContent(), item.getThumbnail(), this);
                    } else if (item.getMimeType().isVideo()) {
                        view = galleryItemViewHolder.bindVideo(item.getContent(), item.getSubText(), item.getThumbnail(),
                                item.getSubTextData().getValue(), this);
                    } else if (item.getMimeType().isGeoloc()) {
                        view = galleryItemViewHolder.bindLocation(item.getSubTextData().getValue(),
                                this.activity.getString(R.string.location), this);
                    } else if (item.getMimeType().isAudio()) {
                        view = galleryItemViewHolder.bindAudio(item.getSubTextData().getValue(), item.getSubText(), this);
                    } else {
                        view = galleryItemViewHolder.bindFile(item.getSubTextData().getValue(), item.getSubText(), this);
                    }
                    // The item is tagged onto the bound view so onClick can recover it without a
                    // position lookup.
                    if (view != null) {
                        view.setTag(R.id.item_click_content_tag, item);
                    }
                }
            }
        }

        @Override
        public final void onClick(View v) {
            GroupChatDetailsViewModel.GroupMediaItem item = (GroupChatDetailsViewModel.GroupMediaItem) v.getTag(R.id.item_click_content_tag);
            if (item != null) {
                // A geolocation item without a Location does not return here. It falls through to
                // the file branch and opens only if its content is non-empty.
                if (item.getMimeType().isGeoloc() && item.getLocation() != null) {
                    Context context = v.getContext();
                    Location location = item.getLocation();
                    double latitude = location.getLatitude();
                    Location location1 = item.getLocation();
                    IntentLauncher.openMap(context, latitude, location1.getLongitude(), null);
                    return;
                }
                if (item.getContent().length() > 0) {
                    IntentLauncher.openFilePath(v.getContext(), item.getContent(), false);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shared_media_gallery_row_item, parent, false);
            // The inflated row's layout params are replaced with a square of thumbnailSize on each
            // side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.thumbnailSize, this.thumbnailSize);
            view.setLayoutParams(params);
            return new GalleryItemViewHolder(view);
        }
    }

    /**
     * Holds no state; the byte constructor exists so the single instance in the field above can be
     * built around the private constructor.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte unused) {
            this();
        }
    }

}
