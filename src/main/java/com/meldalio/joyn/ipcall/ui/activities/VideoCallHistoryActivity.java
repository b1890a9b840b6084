/*
 * Video calling home screen. It shows a horizontal list of past IP calls fed by a loader, and a
 * front-camera preview or, if permissions are missing, a view that asks for them. It also has a
 * navigation drawer and a call button. onResume checks settings and provisioning, shows a dialog
 * when calls are unavailable, and starts a preview session that onPause stops. Event bus messages
 * refresh the list or react to IMS registration. Call starts check for an ongoing call, video
 * support and network availability before opening a screen.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.camera.CameraFrame;
import com.meldalio.joyn.camera.CameraPreviewSession;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.DataChangedEvent;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.joyn.ipcall.ui.widget.VideoCallHistoryAdapter;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import com.meldalio.joyn.preferences.ui.activities.PrivacyPreferencesActivity;
import com.meldalio.joyn.start.ui.activities.ImprintActivity;
import com.meldalio.joyn.start.ui.activities.LicenseAgreementActivity;
import com.meldalio.joyn.start.ui.fragments.NavigationDrawerFragment;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ActivityUtils;
import com.meldalio.rcslib.utils.NetworkUtils2;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCallHistoryActivity extends CustomABActivity
	implements CameraPreviewSession.ReadyListener, CameraPreviewSession.PreviewListener, VideoCallHistoryAdapter.ItemActionListener, PermissionsView.AllowListener, NavigationDrawerFragment.NavigationDrawerCallbacks {
	@BindView(R.id.rv_content) RecyclerView content;
	@BindView(R.id.video_preview) OutgoingVideoPreview cameraPreview;
	@BindView(R.id.camera_permissions) PermissionsView permissionsView;
	@BindView(R.id.fl_empty_view) View emptyView;
    /**
     * Rebuilt on each onResume while permissions are granted and stopped in onPause. It stays null
     * until such a resume, so every use checks for null first.
     */
    @Nullable private CameraPreviewSession previewSession;
	@BindView(R.id.cv_action) View videoButtonCardView;

	/**
	 * Assigned in onCreate. DataChangedEvent refreshes it, and onSelectionRequested switches it
	 * into selection mode.
	 */
	VideoCallHistoryAdapter historyAdapter;
	/**
	 * Injected through the application component at the start of onCreate, before the adapter
	 * receives it.
	 */
	@Inject ContactsApi2 contactsApi;
	@Inject IpCallSession ipCallApi;

	@BindView(R.id.navigation_drawer_layout) DrawerLayout drawerLayout;
	@BindView(R.id.toolbar) Toolbar toolbar;
	ActionBarDrawerToggle drawerToggle;

	/**
	 * One instance feeds the drawer fragment. It also maps a selected position back to its
	 * string-resource id in onNavigationDrawerItemSelected.
	 */
	private final NavigationMenuAdapter navigationAdapter = new NavigationMenuAdapter();
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new HistoryLoaderCallbacks(this);
	private ActionMode.Callback actionModeCallback = new HistoryActionModeCallback(this);

	/**
	 * All three must be granted for the camera preview to show. onAllow requests them and each
	 * onResume checks them.
	 */
	private static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
	/**
	 * Size requested from the front camera. updateCameraPreview swaps width and height while the
	 * session is running.
	 */
	private static final Resolution previewSize = new Resolution(640, 480);

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing instance to the front instead of stacking a new
	 * one on the task.
	 */
	public static Intent createIntent(final Context context) {
		Intent intent = new Intent(context, VideoCallHistoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static PendingIntent createPendingIntent(final Context context) {
		Intent intent = new Intent();
		// Names the target component by class-name string, so the pending intent opens that entry
		// activity. FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent.
		intent.setComponent(new ComponentName(context, "com.meldalio.joyn.JoynSplashVideoCallActivity"));
		return PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

    @Override protected int getThemeResourceId(int orientation) {
        return ThemeUtils.getTheme(orientation);
    }

	@Override protected int getContentViewId() {
		return R.layout.activity_video_call_history;
	}

	/**
	 * After the default back handling, this opens the home launcher as a new task. If no launcher
	 * activity is found, it finishes every activity in this task instead.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Timber.d(e, "Not possible trigger system home launcher.");
			ActivityCompat.finishAffinity(this);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before anything reads contactsApi or ipCallApi.
		RcsApplication.getRcsComponent().inject(this);
		hideActionBar();
		// Binding fills the @BindView fields. Nothing above this line may touch them.
		ButterKnife.bind(this);

		content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		content.setItemAnimator(new DefaultItemAnimator());

		content.setAdapter(historyAdapter = new VideoCallHistoryAdapter(this, contactsApi));
		historyAdapter.setEmptyView(emptyView);
		historyAdapter.setListView(findViewById(R.id.tv_new_call));

		// A fresh start initialises the call log loader. After recreation the loader is restarted,
		// so the list is queried again instead of reusing old results.
		if (savedInstanceState == null) {
			getSupportLoaderManager().initLoader(R.id.loader_fragment_call_log_ip_calls, null, loaderCallbacks);
		} else {
			getSupportLoaderManager().restartLoader(R.id.loader_fragment_call_log_ip_calls, null, loaderCallbacks);
		}

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
		// Posted to the drawer layout's message queue, so it runs after onCreate returns.
		drawerLayout.post(new SyncStateRunnable(this));
		drawerLayout.addDrawerListener(drawerToggle);

		((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer))
			.setUp(drawerLayout, navigationAdapter);
	}

	@Override
	protected void onDestroy() {
		// Releases the preview widget before the base class tears the activity down.
		cameraPreview.release();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Menu or back while the drawer is open only closes the drawer and consumes the key.
		// Otherwise the default key handling applies.
		if ((keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_BACK)
				&& drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Delivered on the main thread, and only while registered between onStart and onStop.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(final DataChangedEvent message) {
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();

        // The session only exists if a resume found the permissions granted.
        if (previewSession != null) {
			previewSession.stop();
		}
	}

	@Override
	protected void onRequestPermissionResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	@Override public final void onAllow() {
		// Uses request code 0. The preview replaces the permissions view once a later onResume
		// finds all three permissions granted.
		requestUserPermissions(0, permissions);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first check covers IP calls turned off entirely. The provisioning check below runs
		// only when calls are enabled.
		if (!RcsSettings.getInstance().isIPCallsEnabled()) {
			showUnavailableDialog(R.string.video_call_unavailable_dialog_message);
		} else {
			// If video calls are not supported, the dialog shows only when the service is
			// activated, the provisioning configuration is valid and the network is unknown. If
			// they are supported, it shows only when the service is not activated. For example, a
			// supported call with a deactivated service shows the dialog.
			if (!RcsSettings.getInstance().isIPVideoCallSupported() ? (RcsSettings.getInstance().isServiceActivated() && HttpsProvisioningUtils.isCurrentProvisioningConfigurationValid() && NetworkUtils2.isNetworkUnknown(this)) : !RcsSettings.getInstance().isServiceActivated()) {
				showUnavailableDialog(R.string.video_call_unavailable_provis_dialog_message);
			}
		}
        // Views are swapped only when their visibility actually changes. The allow listener is
        // attached when switching to the permissions view.
        if (isPermissionsGranted(permissions)) {
			if (cameraPreview.getVisibility() != View.VISIBLE) {
				cameraPreview.setVisibility(View.VISIBLE);
				permissionsView.setVisibility(View.GONE);
			}

			// A new session on each resume replaces the one stopped in onPause. Its ready callback
			// lets updateCameraPreview fit the preview.
			previewSession = new CameraPreviewSession(cameraPreview, 15,this, true);
			previewSession.setReadyListener(this);
			previewSession.start(CameraProvider.CameraFacing.FRONT, previewSize);
		} else {
			if (permissionsView.getVisibility() != View.VISIBLE) {
				cameraPreview.setVisibility(View.GONE);
				permissionsView.setVisibility(View.VISIBLE);
				permissionsView.setAllowListener(this);
			}
		}

		// Opening the history marks new calls as old. The call button is enabled only while video
		// calls are supported.
		IPCall.getInstance().markNewCallsAsOld();
		videoButtonCardView.setEnabled(RcsSettings.getInstance().isIPVideoCallSupported());
	}

	/**
	 * Builds a two-button confirm dialog. Button presses go to a HomeDialogButtonListener bound to
	 * this activity.
	 */
	private void showUnavailableDialog(@StringRes int messageId) {
		new ConfirmDialog.Builder(this)
		                 .setTitle(R.string.video_call_unavailable_dialog_title)
		                 .setSubtitle(messageId)
		                 .setButtonOneText(R.string.video_call_unavailable_dialog_positive)
		                 .setButtonTwoText(R.string.video_call_unavailable_dialog_negative)
		                 .setListener(new HomeDialogButtonListener(this))
		                 .create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The guard avoids registering the default bus twice if it is still registered. onStop
		// unregisters both buses.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		EventBusUtils.registerSubscriber(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		EventBusUtils.unregisterSubscriber(this);
	}

	/**
	 * Handles IMS registration events.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEventReceived(FlagValue event) {
		// event.empty is logged as the registration state. Because the subscription is sticky, the
		// last posted value arrives as soon as the activity registers.
		Timber.d("IMS registration event: {isRegistered: %1$s}", event.empty);
		// Shows the provisioning dialog only when the flag is set and video calls are not
		// supported.
		if (event.empty && !RcsSettings.getInstance().isIPVideoCallSupported()) {
			showUnavailableDialog(R.string.video_call_unavailable_provis_dialog_message);
		}
	}

	/**
	 * An ongoing call is reopened before any other check, so that works even when video calls are
	 * unsupported. Otherwise, unsupported calls do nothing and a missing network shows a toast.
	 */
	@OnClick(R.id.ll_action) void launchContacts() {
		if (ipCallApi.isInCall()) {
			startActivity(IpCallIntents.getIpCallIntent(this));
			return;
		}

		if(!RcsSettings.getInstance().isIPVideoCallSupported()) {
			return;
		}

		if (RcsSettings.getInstance().isIPVideoCallNetworkAvailable()) {
			ActivityUtils.startActivityWithAnimation(this, NewIpCallContactsListActivity.createIntent(getApplicationContext()));
		} else {
			Toast.makeText(this, getString(R.string.network_warning_video_call), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onCameraReady(CameraProvider.CameraFacing cameraFacing) {
		updateCameraPreview();
	}

	@Override public final void onReady() {
		updateCameraPreview();
	}

	/**
	 * Called from both the camera-ready and session-ready callbacks. It resets the transform, sets
	 * the size to 480x640 while the session runs and 640x480 otherwise, then rotates to the
	 * display rotation.
	 */
	private void updateCameraPreview() {
		if (previewSession != null) {
			cameraPreview.resetTransform();

			if (previewSession.isRunning()) {
				cameraPreview.setVideoSize(previewSize.getHeight(), previewSize.getWidth());
			} else {
				cameraPreview.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
			}

			cameraPreview.rotateTo(previewSession.getDisplayRotation());
		}
	}

	@Override public final void onFrame(CameraFrame cameraFrame) {
		// not implemented
	}

	/**
	 * Maps the drawer position to its string-resource id and opens privacy, licenses or about.
	 * Other ids start nothing. Every path returns false.
	 */
	@Override public final boolean onNavigationDrawerItemSelected(final int itemId) {
		final Intent intent;
		final long id = navigationAdapter.getItemId(itemId);

		if (R.string.drawer_menu_item_privacy == id) {
			intent = PrivacyPreferencesActivity.newIntent(this);
		} else if (R.string.drawer_menu_item_licenses == id) {
			intent = new Intent(this, LicenseAgreementActivity.class);
		} else if (R.string.drawer_menu_item_about == id) {
			intent = new Intent(this, ImprintActivity.class);
		} else {
			return false;
		}
		startActivity(intent);
		return false;
	}

	/**
	 * Enters selection mode on the adapter before starting the action mode that acts on the
	 * selection.
	 */
	@Override public final void onSelectionRequested() {
		historyAdapter.enterSelectionMode();
		startSupportActionMode(actionModeCallback);
	}

	/**
	 * Unlike launchContacts, the support check comes first. A history item click does nothing when
	 * video calls are unsupported, even during an ongoing call.
	 */
	@Override public final void onContactClicked(String phone) {
		if(!RcsSettings.getInstance().isIPVideoCallSupported()) {
			return;
		}

		if (ipCallApi.isInCall()) {
			startActivity(IpCallIntents.getIpCallIntent(this));
		} else {
			if (RcsSettings.getInstance().isIPVideoCallNetworkAvailable()) {
				startActivity(IpCallIntents.createVideoCallIntent(this, PhoneNumber.parse(phone)));
			} else {
				Toast.makeText(this, getString(R.string.network_warning_video_call), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fixed drawer menu of six entries. Each item id is a string resource used both as the label
	 * and as the selection key.
	 */
	private final static class NavigationMenuAdapter extends BaseAdapter {
		private static final List<MenuItem> MENU_ITEMS = new ArrayList<>();

		static {
			MENU_ITEMS.add(new MenuItem(R.string.drawer_menu_item_message_info, MenuItem.ITEM_SINGLELINE));
			// The no-argument MenuItem is the line kind of separator, with id -1.
			MENU_ITEMS.add(new MenuItem()); // separator
			MENU_ITEMS.add(new MenuItem(R.string.drawer_menu_group_info, MenuItem.ITEM_GROUP));
			MENU_ITEMS.add(new MenuItem(R.string.drawer_menu_item_privacy, MenuItem.ITEM_GROUP_ITEM));
			MENU_ITEMS.add(new MenuItem(R.string.drawer_menu_item_licenses, MenuItem.ITEM_GROUP_ITEM));
			MENU_ITEMS.add(new MenuItem(R.string.drawer_menu_item_about, MenuItem.ITEM_GROUP_ITEM));
		}

		/**
		 * Valid positions are 0 to 5; List.get throws for any other value.
		 */
		private static MenuItem getMenuItem(final int position) {
			return MENU_ITEMS.get(position);
		}

		@Override public int getCount() {
			return MENU_ITEMS.size();
		}

		@Override
		public Object getItem(int position) {
			return getMenuItem(position);
		}

		@Override
		public long getItemId(int position) {
			return getMenuItem(position).itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem item = getMenuItem(position);
			View view;

			// Picks a layout by type. The separator layout serves both separator kinds and shows
			// either its blank child or its line child. Each entry in MENU_ITEMS matches one of
			// these branches.
			if (item.type == MenuItem.ITEM_SEPARATOR) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_item_separator, parent, false);
				view.findViewById(R.id.navigation_drawer_item_separator_blank).setVisibility(View.VISIBLE);
			} else if (item.type == MenuItem.ITEM_SEPARATOR_LINE) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_item_separator, parent, false);
				view.findViewById(R.id.navigation_drawer_item_separator_line).setVisibility(View.VISIBLE);
			} else if (item.type == MenuItem.ITEM_SINGLELINE) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_item_multiline, parent, false);
				((TextView) view.findViewById(R.id.navigation_drawer_item_label)).setText(item.itemId);
			} else if (item.type == MenuItem.ITEM_GROUP) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_item_group, parent, false);
				((TextView) view.findViewById(R.id.navigation_drawer_item_label)).setText(item.itemId);
			} else if (item.isSelectable()) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_item_group_item, parent, false);
				((TextView) view.findViewById(R.id.navigation_drawer_item_label)).setText(item.itemId);
			} else {
				view = null;
			}

			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only ITEM_GROUP_ITEM entries report enabled, so the list treats headers and
			// separators as not clickable.
			return getMenuItem(position).isSelectable();
		}

		/**
		 * type selects the layout and whether the entry is selectable. itemId holds the title
		 * string resource.
		 */
		static final class MenuItem {
			static final int ITEM_SEPARATOR = 3;
			static final int ITEM_SEPARATOR_LINE = 4;
			static final int ITEM_SINGLELINE = 0;
			static final int ITEM_GROUP = 1;
			static final int ITEM_GROUP_ITEM = 2;

			int itemId;
			int type;

			public MenuItem(final @StringRes int title, final int type) {
				this.itemId = title;
				this.type = type;
			}

			public MenuItem() {
				this(-1, ITEM_SEPARATOR_LINE);
			}

			final boolean isSelectable() {
				return type == ITEM_GROUP_ITEM;
			}
		}
	}
}
