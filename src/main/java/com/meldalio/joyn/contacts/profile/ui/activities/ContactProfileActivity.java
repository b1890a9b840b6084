/*
 * Shows one contact's profile: a header with photo, name and last-active text, a list of profile
 * items, a bottom row of call, chat and video actions, and an options menu. onCreate reads the
 * phone number from the start intent and asks ContactProfileViewModel to load it. It then binds
 * ContactBlacklistViewModel to the same number and registers observer classes from this package on
 * both view models; ContactListObserver, for one, pushes the item list into the adapter. User
 * actions either change view model state (selected number, favourite, block) or start other
 * activities through intents. Calling, pre-calling, favouriting and the contact list are gated on
 * permissions, and onRequestPermissionResult repeats the gated action once the grant arrives.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import timber.log.Timber;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.TelephonyUtils;
import com.meldalio.joyn.common.UiHelper;
import com.meldalio.joyn.common.ui.widget.list.SpacingItemDecoration;
import com.meldalio.joyn.contacts.profile.BirthdayFormatter;
import com.meldalio.joyn.contacts.profile.ProfileAdapter;
import com.meldalio.joyn.contacts.profile.ProfileItem;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModel;
import com.meldalio.joyn.contacts.profile.ui.models.ContactProfileViewModel;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.sharedmedia.SharedMediaLoaders;
import com.meldalio.joyn.messaging.sharedmedia.ui.activities.ContactSharedMediaGalleryActivity;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ActivityUtils;
import com.meldalio.rcslib.utils.DeviceUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.Calendar;
import java.util.Objects;

/**
 * Implements both listener interfaces itself: onClick serves the bottom action buttons, which
 * onCreate wires, and onItemClick serves rows of the profile list, since the adapter is built with
 * this activity as its listener.
 */
public class ContactProfileActivity extends PermissionsActivity
        implements View.OnClickListener, ProfileAdapter.OnProfileItemClickListener {

    /**
     * Each gated action has its own request code, so onRequestPermissionResult can tell which one
     * to repeat after the user answers.
     */
    private static final int permissionCall = 0x2;
    private static final int permissionReadContact = 0x1;
    private static final int permissionPreCall = 0x5;
    private static final int permissionWriteContact = 0x6;

    ContactProfileViewModel profileViewModel;
    ContactBlacklistViewModel blacklistViewModel;

    /**
     * Package-visible so ContactListObserver can hand it new items. It is assigned in onCreate
     * after the observers are registered, which works because LiveData delivers values only once
     * the activity is started.
     */
    ProfileAdapter adapter;

    /**
     * Filled by the inject call in onCreate and null before it.
     */
    @Inject Picasso picasso;
    @Inject ContactsApi2 contactsApi;

    /**
     * The bound views are set by ButterKnife.bind in onCreate and set back to null when the
     * bindings are cleared.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.contact_profile_permissions) PermissionsView permissionsInfo;

    @BindView(R.id.contact_profile_actions) ViewGroup bottomActionsView;
    @BindView(R.id.contact_profile_items_list) RecyclerView list;

    @BindView(R.id.contact_profile_action_chat) View chatBtn;
    @BindView(R.id.contact_profile_action_video) View videoBtn;
    @BindView(R.id.contact_profile_call_actions) View callActionsContainer;
    @BindView(R.id.contact_profile_call_actions_call) View callBtn;
    @BindView(R.id.contact_profile_call_actions_encall_options) View encallOptions;
    @BindView(R.id.contact_info_background) ImageView contactInfoBackground;
    @BindView(R.id.contact_profile_photo) ContactImageView profilePhoto;
    @BindView(R.id.contact_profile_display_name) TextView displayNameView;
    @BindView(R.id.contact_profile_last_active) TextView lastActiveView;
    @BindView(R.id.contact_profile_text_container) View textContainer;
    @BindView(R.id.contact_profile_btn_invite_to_msg_plus) View inviteButton;

    /**
     * Creates the activity start intent
     *
     * @param context  the context object
     * @param phoneNumber the contact we want to view
     * @return the intent object
     */
    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, ContactProfileActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        // With CLEAR_TOP, when this activity already exists in the task, the activities above it
        // are finished and that instance receives the intent, so profiles do not pile up on the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * showPermissionsInfo and showContactList are exact opposites: at any time only one of the
     * list and the permission panel is visible.
     */
    private void showPermissionsInfo() {
        ViewUtils.setVisibilityIfChanged(list, View.GONE);
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.VISIBLE);
    }

    /**
     * Starts the activity using the provided transition
     *
     * @param activity         the context activity
     * @param phoneNumber      the contact we want to view
     * @param sharedImage      the shared image view
     */
    public static void startWithTransition(Activity activity, String phoneNumber, ImageView sharedImage) {
        Intent intent = createIntent(activity, phoneNumber);

        ActivityOptionsCompat activityOptionsCompat;
        // Older platforms lack shared-element transitions, so the image's current bitmap is scaled
        // up from the view's left and top position.
        if (IntentLauncher.isBeforeLollipop()) {
            Bitmap bitmap = ImageUtils.getBitmapFromImageView(sharedImage);
            activityOptionsCompat =
                    ActivityOptionsCompat.makeThumbnailScaleUpAnimation(sharedImage, bitmap, sharedImage.getLeft(), sharedImage.getTop());
        } else {
            // This exact string is also checked in onCreate; changing one copy without the other
            // silently stops the photo from taking part in the transition.
            String transitionName = "ContactProfileActivity:contact_profile_photo";
            activityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedImage, transitionName);
            // The extra tells the new activity to give profilePhoto the same transition name,
            // which the scene transition needs to match the two views.
            intent.putExtra("windowSharedTransition", transitionName);
        }

        ActivityCompat.startActivity(activity, intent, activityOptionsCompat.toBundle());
    }

    /**
     * Showing is deferred by 500 ms to FadeInRunnable, while hiding is immediate. Nothing happens
     * when the view already has the requested state, so repeated updates do not restart the hide.
     */
    private void animateVisibility(@NonNull View receiver, boolean isVisible) {
        if (isVisible && receiver.getVisibility() != View.VISIBLE) {
            receiver.postDelayed(new FadeInRunnable(this, receiver), 500);
        } else if (!isVisible && receiver.getVisibility() == View.VISIBLE) {
            receiver.setVisibility(View.GONE);
        }
    }

    static void updateLastActive(ContactProfileActivity activity, RcsContactInfo info) {
        // lastActiveView is null once the bindings are cleared, so an update arriving after that
        // is ignored instead of throwing.
        if (activity.lastActiveView != null) {
            if (info != null) {
                Capabilities capabilities = info.getCapabilities();
                // The text appears only when capability info exists and reports last-active
                // support. Both a null info and an unsupported capability end with the view GONE.
                if (capabilities.isLastActiveSupported()) {
                    activity.lastActiveView.setVisibility(View.VISIBLE);
                    activity.lastActiveView.setText(UiHelper.formatLastActive(activity,
                            capabilities.getLastActive()));
                    return;
                }
                activity.lastActiveView.setVisibility(View.GONE);
                return;
            }
            activity.lastActiveView.setVisibility(View.GONE);
        }
    }

    private void showContactList() {
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.GONE);
        ViewUtils.setVisibilityIfChanged(list, View.VISIBLE);
    }

    /**
     * Static and package-visible, taking the activity explicitly, like the other update helpers.
     */
    static void updateInviteButton(ContactProfileActivity activity, RcsContactInfo info) {
        int visibility;
        // the invite is only offered to contacts without any RCS service
        if (info != null && !info.getCapabilities().isAnyRCSServiceSupported() && info.getPhoneNumber().isMobile()) {
            visibility = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so nearby views
            // do not shift when it toggles.
            visibility = View.INVISIBLE;
        }
        ViewUtils.setVisibilityIfChanged(activity.inviteButton, visibility);
    }

    /**
     * Derives the state of the call, chat and video actions from the selected number and the
     * contact's capabilities; info may be null, and each branch below treats null as unsupported.
     */
    static void updateActions(ContactProfileActivity activity, RcsContactInfo info) {
        PhoneNumber number = activity.profileViewModel.requireSelectedNumber();
        // On a device without voice capability the whole call container is hidden and the dialable
        // checks are skipped.
        if (TelephonyUtils.isVoiceCapable(activity)) {
            if (number.isDialable()) {
                activity.callBtn.setEnabled(true);
                // Call composer options replace the plain call button only when the device can
                // make IP calls and PreCallLauncher supports the number. Every other dialable case
                // shows the plain button.
                if (DeviceUtils.isIpCallCapable(activity.getActivity())) {
                    activity.getActivity();
                    if (PreCallLauncher.supportsCallComposer(number)) {
                        activity.callBtn.setVisibility(View.GONE);
                        activity.encallOptions.setVisibility(View.VISIBLE);
                    } else {
                        activity.callBtn.setVisibility(View.VISIBLE);
                        activity.encallOptions.setVisibility(View.GONE);
                    }
                } else {
                    activity.callBtn.setVisibility(View.VISIBLE);
                    activity.encallOptions.setVisibility(View.GONE);
                }
            } else {
                // A number that cannot be dialed still shows the call button, but disabled, so the
                // row layout stays the same.
                activity.callBtn.setEnabled(false);
                activity.callBtn.setVisibility(View.VISIBLE);
                activity.encallOptions.setVisibility(View.GONE);
            }
            activity.animateVisibility(activity.callActionsContainer, true);
        } else {
            activity.animateVisibility(activity.callActionsContainer, false);
        }

        // Read as alternative messaging OR (info present AND IM session supported), since && binds
        // tighter than ||. Without capability info, chat shows only when alternative messaging is
        // available.
        boolean chatVisible = RcsSettings.getInstance().isAlternativeMessagingAvailable()
                || info != null && info.getCapabilities().isImSessionSupported();
        // Chat is enabled for any number that is not a short code, separately from whether the
        // button is visible.
        activity.chatBtn.setEnabled(!number.isShortCode());
        activity.animateVisibility(activity.chatBtn, chatVisible);

        // All four checks must hold, so a null info hides video even on a capable device.
        // Visibility and enabled state are independent: the button can show yet stay disabled
        // while the video call network is unavailable.
        boolean videoVisible = DeviceUtils.isIpCallCapable(activity.getActivity()) && info != null
                && RcsSettings.getInstance().isServiceActivated()
                && RcsSettings.getInstance().isIPVideoCallSupported()
                && info.getCapabilities().isIPVideoCallSupported();
        activity.videoBtn.setEnabled(RcsSettings.getInstance().isIPVideoCallNetworkAvailable());
        activity.animateVisibility(activity.videoBtn, videoVisible);
    }

    @Override
    protected int getThemeResourceId(int appTheme) {
        return ThemeUtils.getTranslucentTheme(appTheme);
    }

    /**
     * Both the plain call button and the call composer's start-call button land here.
     */
    @OnClick({R.id.contact_profile_call_actions_call, R.id.contact_profile_call_actions_encall_start_call})
    public void onCallClick() {
        // The call starts only when the check returns true. Otherwise the answer arrives in
        // onRequestPermissionResult under permissionCall, which calls this method again on a
        // grant.
        if (checkAndRequestPermissions(permissionCall, Manifest.permission.CALL_PHONE)) {
            PhoneNumber number = profileViewModel.requireSelectedNumber();
            new PreCallLauncher.Builder(number)
                    .setActivity(ContactProfileActivity.this)
                    .build().startCall();
        }
    }

    @OnClick(R.id.contact_profile_call_actions_encall_pre_call)
    public void onPreCallClick() {
        // Same flow as onCallClick, but it sets setUsePreCall, and a grant under permissionPreCall
        // repeats this method instead.
        if (checkAndRequestPermissions(permissionPreCall, Manifest.permission.CALL_PHONE)) {
            new PreCallLauncher.Builder(profileViewModel.requireSelectedNumber())
                    .setUsePreCall(true)
                    .setActivity(ContactProfileActivity.this)
                    .build().startCall();
        }
    }

    @Override
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        requestUserPermissions(requestCode, permissions);
    }

    @Override
    public void onClick(View v) {
        // The selected number is read before the switch, so any id, even one that falls to
        // default, needs a selected number to exist.
        PhoneNumber number = profileViewModel.requireSelectedNumber();
        switch (v.getId()) {
            case R.id.contact_profile_action_chat:
                startActivity(ChatIntents.createOne2OneChatIntent(this, number.getNumber(), true));
                break;
            case R.id.contact_profile_action_video:
                startActivity(IpCallIntents.createVideoCallIntent(this, number));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, which looks up every bound view in it.
        setContentView(R.layout.activity_contact_profile);

        // injecting
        RcsApplication.getRcsComponent().inject(this);

        // Binding has to come before setSupportActionBar, which uses the toolbar field.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The number comes from the extra that createIntent writes under the same "phoneNumber"
        // key.
        PhoneNumber number = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));

        profileViewModel = ViewModelProviders.of(this).get(ContactProfileViewModel.class);
        // Loading starts before the observers attach; LiveData still delivers the latest value to
        // each observer once the activity is started.
        profileViewModel.loadContact(number);

        profileViewModel.getAvatarColor()
                .observe(this, new ContactBackgroundObserver(this));

        profileViewModel.getContact()
                .observe(this, new ContactInfoObserver(this));

        profileViewModel.getSelectedNumber()
                .observe(this, new PhoneNumberObserver(this));

        profileViewModel.getContactInfo()
                .observe(this, new RcsContactInfoObserver(this));

        profileViewModel.getActions()
                .observe(this, new ContactListObserver(this));


        blacklistViewModel = ViewModelProviders.of(this).get(ContactBlacklistViewModel.class);
        // Needs the phone number LiveData to hold a value right after loadContact; requireNonNull
        // throws NullPointerException otherwise.
        blacklistViewModel.bindContact(Objects.requireNonNull(profileViewModel.getPhoneNumber().getValue()));
        blacklistViewModel.getBlockedStateLiveData()
                .observe(this, new ProfileMenuObserver(this));
        blacklistViewModel.getPendingRequest()
                .observe(this, new PermissionRequestObserver(this));
        blacklistViewModel.getDialogTitle()
                .observe(this, new BlockContactObserver(this));

        // activity shared transition
        String shared = getIntent().getStringExtra("windowSharedTransition");
        // The name is set only when the start came through the scene transition branch of
        // startWithTransition.
        if ("ContactProfileActivity:contact_profile_photo".equals(shared)) {
            ViewCompat.setTransitionName(profilePhoto, "ContactProfileActivity:contact_profile_photo");
        }

        adapter = new ProfileAdapter(this, this);

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Spaces the profile rows 24 dp apart, converted to pixels for this screen's density.
        list.addItemDecoration(new SpacingItemDecoration(ViewUtils.dpToPx(this, 24)));

        // Keeps the toolbar as tall as the header text plus the action bar each time the text
        // container is laid out again.
        textContainer.addOnLayoutChangeListener(new ToolbarResizeListener(this));

        // Every bottom action starts GONE so that animateVisibility, which fades a view in only
        // when it is not already visible, can reveal the permitted ones. All of them report clicks
        // to onClick.
        for (int i = 0; i < bottomActionsView.getChildCount(); i++) {
            bottomActionsView.getChildAt(i).setVisibility(View.GONE);
            bottomActionsView.getChildAt(i).setOnClickListener(this);
        }

        // The permission panel's allow button is handled by ReadContactsRationaleListener.
        permissionsInfo.setAllowListener(new ReadContactsRationaleListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(R.menu.menu_contact_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_shared_media:
                // Passes profilePhoto along with the number, presumably as the shared view for the
                // gallery's transition.
                ContactSharedMediaGalleryActivity.start(this, profileViewModel.requirePhoneNumber().getNumber(),
                        profilePhoto);
                return true;
            case R.id.menu_item_favourite:
                // Without WRITE_CONTACTS the toggle waits for the request result;
                // onRequestPermissionResult toggles once permissionWriteContact is granted.
                if (AppUtils.hasPermissions(this, Manifest.permission.WRITE_CONTACTS)) {
                    profileViewModel.toggleFavorite(this);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, permissionWriteContact);
                }
                return true;
            case R.id.menu_item_edit_contact: {
                // If no contact has loaded, nothing is opened, but the item still counts as
                // handled.
                Contact contact = profileViewModel.getContact().getValue();
                if (contact != null) {
                    long contactId = contact.getId();
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    final Uri intentData = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(contactId))
                            .build();
                    // Converts the id-based contact URI into a lookup URI, which keeps pointing at
                    // the same contact even when its row id changes.
                    Uri contactUri = ContactsContract.Contacts.getLookupUri(
                            RcsApplication.getInstance().getContentResolver(),
                            intentData);
                    intent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    // Asks the editor to finish once saving completes, so the user comes back to
                    // this profile.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    ActivityUtils.startActivitySafely(this, intent);
                }
                return true;
            }
            case R.id.menu_item_add_contact:
                ActivityUtils.startActivitySafely(this,
                        IntentFactory.newContactIntent(profileViewModel.requirePhoneNumber().getNumber()));
                return true;
            case R.id.menu_item_update_contact: {
                String address = profileViewModel.requirePhoneNumber().getNumber();
                // INSERT_OR_EDIT lets the user choose an existing contact or create a new one,
                // with the phone field prefilled from the profile number.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
                ActivityUtils.startActivitySafely(this, intent);
                return true;
            }
            case R.id.menu_item_contact_block:
                // The blacklist view model handles permissions itself; its answer is checked first
                // in onRequestPermissionResult.
                blacklistViewModel.requestPermissionAndBlock();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onItemClick(@NonNull final ProfileItem profileItem) {
        switch (profileItem.getType()) {
            case ProfileItem.ProfileItemType.PHONE:
                // Selecting a phone row changes the number that call, chat, video and invite
                // actions use.
                profileViewModel.updateSelectedNumber(PhoneNumber.parse(profileItem.getValue()));
                break;
            case ProfileItem.ProfileItemType.LOCATION: {
                // The encoded item value becomes a search query at coordinates 0,0, and the intent
                // is limited to one maps package.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(profileItem.getValue()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                ActivityUtils.startActivitySafely(this, mapIntent);
                break;
            }
            case ProfileItem.ProfileItemType.EMAIL: {
                final String email = profileItem.getValue();
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                // The mailto scheme with ACTION_SENDTO limits handlers to email apps, and the
                // address goes in EXTRA_EMAIL instead of the URI.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                // The chooser is created with an empty title.
                ActivityUtils.startActivitySafely(this, Intent.createChooser(intent, ""));
                break;
            }
            case ProfileItem.ProfileItemType.BIRTHDAY: {
                Calendar now = Calendar.getInstance();
                Calendar calendar = BirthdayFormatter.parseCalendar(profileItem.getValue());
                // A birthday that cannot be parsed opens the calendar on today.
                if (calendar == null) {
                    calendar = now;
                }
                // Only the year is replaced; month, day and time of day stay as parsed, so the
                // calendar opens on this year's occurrence. For an unparsable value, calendar is
                // already now, so this step changes nothing.
                calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
                long startTime = calendar.getTimeInMillis();
                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                builder.appendPath("time");
                // appendId adds the start time in milliseconds as the last path segment after
                // "time", the form a calendar app opens at that moment with ACTION_VIEW.
                ContentUris.appendId(builder, startTime);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(builder.build());
                ActivityUtils.startActivitySafely(this, intent);
                break;
            }
            default:
                // DO NOTHING
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // This flag drives four items in pairs: add and update show only when isNumberBlocked
        // returns false, edit and favourite only when it returns true.
        boolean blocked = profileViewModel.isNumberBlocked();
        menuItem = menu.findItem(R.id.menu_item_add_contact);
        menuItem.setVisible(!blocked);

        menuItem = menu.findItem(R.id.menu_item_update_contact);
        menuItem.setVisible(!blocked);

        menuItem = menu.findItem(R.id.menu_item_edit_contact);
        menuItem.setVisible(blocked);

        // The block item always stays visible; only its title flips between block and unblock,
        // based on the blacklist view model rather than the profile view model.
        boolean contactBlocked = blacklistViewModel.isBlocked();
        menuItem = menu.findItem(R.id.menu_item_contact_block);
        final int titleRes = contactBlocked ? R.string.menu_item_contact_unblock : R.string.menu_item_contact_block;
        menuItem.setTitle(titleRes);

        menuItem = menu.findItem(R.id.menu_item_favourite);
        menuItem.setVisible(blocked);
        menuItem.setIcon(profileViewModel.isFavorite() ? R.drawable.ic_favourite_active : R.drawable.ic_favourite);

        // Shared media shows only when history exists for the one-to-one chat id derived from the
        // profile's number.
        boolean hasHistory = SharedMediaLoaders.hasHistory(this,
                ChatIdFactory.fromPhoneNumber(profileViewModel.requirePhoneNumber()));

        menuItem = menu.findItem(R.id.menu_item_shared_media);
        menuItem.setVisible(hasHistory);

        return true;
    }

    @Override
    protected void onContactsPermissionGranted() {
        profileViewModel.onPermissionsGranted();
    }

    @Override
    protected void onSmsPermissionGranted() {
        profileViewModel.onPermissionsGranted();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The blacklist view model gets first claim on every result; the request codes below are
        // checked only when it declines.
        if (blacklistViewModel.onRequestPermissionsResult(permissions, grantResults)) {
            Timber.d("onRequestPermissionResult handled by ContactBlacklistViewModel");
        } else if (permissionCall == requestCode && PermissionUtils.allGranted(permissions, grantResults)) {
            onCallClick();
        } else if (permissionPreCall == requestCode && PermissionUtils.allGranted(permissions, grantResults)) {
            onPreCallClick();
        } else if (permissionReadContact == requestCode) {
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                profileViewModel.onPermissionsGranted();
                showContactList();
            } else {
                showPermissionsInfo();
            }
        } else if (permissionWriteContact == requestCode && PermissionUtils.allGranted(permissions, grantResults)) {
            // The application context is passed here, while the menu path passes the activity.
            profileViewModel.toggleFavorite(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume because the permission can change in system settings while the
        // activity is in the background.
        if (isPermissionsGranted(Manifest.permission.READ_CONTACTS)) {
            showContactList();
        } else {
            showPermissionsInfo();
        }
    }

    @Override
    protected void setWindowStatusBarColor() {
        //stub
    }

    @OnClick(R.id.contact_profile_btn_invite_to_msg_plus)
    public void onInviteButtonClick() {
        // The invite goes to the selected number, not necessarily the number the profile was
        // opened with.
        String phoneNumber = profileViewModel.requireSelectedNumber().getNumber();

        Intent intent;
        // With in-app messaging enabled, the invite text opens prefilled in a one-to-one chat;
        // otherwise it goes to the system SMS app through an smsto URI with an sms_body extra.
        if (IntentLauncher.isXmsEnabled(getApplicationContext())) {
            String text = getString(R.string.sms_invite_send_dialog_default_text);
            intent = ChatIntents.createOne2OneChatIntent(this, phoneNumber, true);
            intent.putExtra("fromSystemShare", true)
                    .putExtra("sharedText", text);
        } else {
            String text = getString(R.string.sms_invite_send_dialog_default_text);
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            intent = new Intent(Intent.ACTION_SENDTO, uri)
                    .putExtra("sms_body", text);
        }

        ActivityUtils.startActivitySafely(this, intent);
    }
}
