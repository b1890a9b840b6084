/*
 * Shows the personalization list (UI theme, chat wallpaper, chat text size, emoticon size and
 * contact sort order), keeps an adapter in step with JoynPreferences and writes each change back.
 * onCreate builds the adapter with callback objects that route user input to the static setters
 * here, then loads the stored values into it. A custom wallpaper comes from the image picker or
 * the camera: onActivityResult resolves a file path, saveWallpaper runs a WallpaperSaveTask that
 * scales the image to the chat area and saves it as PNG, and onPostExecute swaps the stored path
 * and broadcasts the change. The static setters all read adapter, so onCreate must have run first.
 */
package com.meldalio.joyn.preferences.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.brasavik.rcs.platform.file.AndroidFileFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.ui.RcsAccessChecker;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.contacts.ContactSettings.SortOrder;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter.EmojiSize;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter.FontSize;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.preferences.ui.widget.PersonalizationPreferencesAdapter;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import timber.log.Timber;

public final class PersonalizationPreferencesActivity extends CustomABActivity {
    /**
     * Set in onCreate. Each static setter compares against it before persisting, so choosing the
     * value already shown writes nothing.
     */
    public PersonalizationPreferencesAdapter adapter;
    /**
     * Lazily created cache used by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * The save currently in flight; starting a new save cancels this one first.
     */
    private WallpaperSaveTask wallpaperTask;
    /**
     * Output URI given to the camera in captureImage and read back in onActivityResult for request
     * code 2.
     */
    private Uri photoUri;
    public static final PersonalizationPreferencesActivity.Companion companion = new PersonalizationPreferencesActivity.Companion((byte) 0);

    public static final Intent createIntent(Context context) {
        return new Intent(context, PersonalizationPreferencesActivity.class);
    }

    /**
     * Creates a fresh media URI, then launches the camera with it as the output extra under
     * request code 2. If no URI can be made, an error is logged and no camera starts.
     */
    private final void captureImage() {
        this.photoUri = ImageUtils.insertNewImageUri(this.getApplicationContext());
        if (photoUri != null) {
            Timber.v("Start photo camera for: " + photoUri, new Object[0]);
            Intent takePicture = new Intent("android.media.action.IMAGE_CAPTURE");
            takePicture.putExtra("output", (Parcelable)photoUri);
            this.startActivityForResult(takePicture, 2);
        } else {
            Timber.e("Error getting uri for new image/photo!");
        }
    }

    /**
     * Offers two options, set and delete, and passes the clicked item to
     * WallpaperItemClickListener.
     */
    public static final void showWallpaperOptionsDialog(PersonalizationPreferencesActivity receiver) {
        new ListDialog.Builder((Context)receiver).setTitleRes(R.string.personalization_wallpapers_options_dialog_title).addItemRes(R.string.personalization_wallpapers_options_dialog_set_option).addItemRes(R.string.personalization_wallpapers_options_dialog_delete_option).setOnItemClickListener((AdapterView.OnItemClickListener)new WallpaperItemClickListener(receiver)).create().show();
    }

    /**
     * Recreates only on a real change. The preference is written before recreate so the rebuilt
     * activity reads the new theme in onCreate; picking the current theme again does nothing.
     */
    public static final void setUiTheme(PersonalizationPreferencesActivity receiver, int theme) {
        if (theme != receiver.adapter.getSelectedTheme()) {
            receiver.adapter.setSelectedTheme(theme);
            JoynPreferences.setUiTheme((Context)receiver, theme);
            receiver.recreate();
        }
    }

    /**
     * The adapter is updated before the preference is written, so the list shows the new order at
     * once.
     */
    public static final void setContactsOrder(PersonalizationPreferencesActivity receiver, SortOrder order) {
        if (receiver.adapter.getSortOrder() != order) {
            receiver.adapter.setSortOrder(order);
            JoynPreferences.setContactsOrder((Context)receiver, order);
        }
    }

    /**
     * Stores the size by its toString() text. onCreate reads it back through EmojiSize.fromLabel,
     * so the stored text has to be one that fromLabel accepts.
     */
    public static final void setEmoticonSize(PersonalizationPreferencesActivity receiver, EmojiSize size) {
        if (receiver.adapter.getEmoticonSize() != size) {
            receiver.adapter.setEmoticonSize(size);
            JoynPreferences.setEmoticonSize((Context)receiver, size.toString());
        }
    }

    /**
     * Stored as toString() text and read back in onCreate through FontSize.fromLabel, the same
     * pairing as the emoticon size.
     */
    public static final void setTextFont(PersonalizationPreferencesActivity receiver, FontSize font) {
        if (receiver.adapter.getTextSize() != font) {
            receiver.adapter.setTextSize(font);
            JoynPreferences.setTextSize((Context)receiver, font.toString());
        }
    }

    /**
     * Stores the path and a background type together: a null path gives type 1 and any non-null
     * path type 0. The adapter gets the same type and path, so the list shows the change without
     * reloading. Called from WallpaperSaveTask.onPostExecute with the saved PNG path.
     */
    public static final void setWallpaper(PersonalizationPreferencesActivity receiver, String wallpaperPath) {
        int type;
        if (wallpaperPath == null) {
            type = 1;
        } else {
            type = 0;
        }
        JoynPreferences.setUserChatBackground(receiver.getApplicationContext(), wallpaperPath);
        JoynPreferences.setChatBackground(receiver.getApplicationContext(), type);
        receiver.adapter.setSelectedWallpaper(type);
        receiver.adapter.setUserWallpaperPath(wallpaperPath);
    }

    /**
     * Cancelling with interrupt means the earlier task's onPostExecute does not run, which is
     * standard AsyncTask behaviour. Only the most recently chosen image can then become the
     * wallpaper.
     */
    private final void saveWallpaper(String wallpaperPath) {
        WallpaperSaveTask wallpaperSaveTask = this.wallpaperTask;
        if (wallpaperSaveTask != null) {
            wallpaperSaveTask.cancel(true);
        }
        this.wallpaperTask = new WallpaperSaveTask();
        WallpaperSaveTask wallpaperSaveTask2 = this.wallpaperTask;
        if (wallpaperSaveTask2 != null) {
            wallpaperSaveTask2.execute(new String[]{wallpaperPath});
        }
    }

    /**
     * Looks up a view once and caches it by id. A null result is cached too, but it reads back as
     * null, so that id is searched again on the next call.
     */
    public final View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    /**
     * Entry point for WallpaperCreateClickListener, which cannot reach the private captureImage.
     */
    public static final void startCamera(PersonalizationPreferencesActivity activity) {
        activity.captureImage();
    }

    /**
     * Choosing the wallpaper that is already selected is ignored. -1 leaves the selection
     * unchanged and opens a dialog to pick an image or take a photo. The selection changes later,
     * when the save finishes and setWallpaper runs.
     */
    public static final void onWallpaperOptionSelected(PersonalizationPreferencesActivity receiver, int wallpaper) {
        if (wallpaper != receiver.adapter.getSelectedWallpaper()) {
            // -1 asks how a new wallpaper should be created
            if (wallpaper == -1) {
                new ListDialog.Builder((Context)receiver).setTitleRes(R.string.personalization_wallpapers_create_dialog_title)
                        .addItemRes(R.string.personalization_wallpapers_create_dialog_picture_option)
                        .addItemRes(R.string.personalization_wallpapers_create_dialog_camera_option)
                        .setOnItemClickListener((AdapterView.OnItemClickListener)new WallpaperCreateClickListener(receiver))
                        .create().show();
                return;
            }
            receiver.adapter.setSelectedWallpaper(wallpaper);
            JoynPreferences.setChatBackground((Context)receiver, wallpaper);
        }
    }

    @Override
    protected final int getContentViewId() {
        // This platform layout contains the ExpandableListView with id android.R.id.list that
        // onCreate looks up.
        return android.R.layout.expandable_list_content;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler objects route adapter events back to this activity's static methods.
        this.adapter = new PersonalizationPreferencesAdapter((Context)this
                , (Function1)(new TextSizeChangedHandler(this))
                , (Function1)(new WallpaperSelectedHandler(this))
                , (Function0)(new WallpaperDialogHandler(this))
                , (Function1)(new TextFontChangedHandler(this))
                , (Function1)(new EmoticonSizeChangedHandler(this))
                , (Function1)(new PersonalizationContactHandler(this)));
        ExpandableListView list = (ExpandableListView)this.findViewById(android.R.id.list);
        list.setAdapter((ExpandableListAdapter)this.adapter);
        // Loads each stored setting into the adapter so the list opens showing the current
        // choices.
        this.adapter.setSelectedTheme(JoynPreferences.getUiTheme((Context)this));
        this.adapter.setUserWallpaperPath(JoynPreferences.getUserChatBackground((Context)this));
        this.adapter.setSelectedWallpaper(JoynPreferences.getChatBackground((Context)this));
        // Sizes are stored as text and turned back into enums with fromLabel.
        FontSize fontSize = ChatTextFormatter.FontSize.fromLabel(JoynPreferences.getTextSize((Context)this));
        this.adapter.setTextSize(fontSize);
        EmojiSize emoji = ChatTextFormatter.EmojiSize.fromLabel(JoynPreferences.getEmoticonSize((Context)this));
        this.adapter.setEmoticonSize(emoji);
        SortOrder sortOrder = JoynPreferences.getContactsOrder((Context)this);
        this.adapter.setSortOrder(sortOrder);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d((String)("onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode));
        // Cancelled or failed pick and camera results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 1 is handled as an image pick: the returned URI is resolved to a local file
        // path.
        if (requestCode == 1) {
            RcsAccessChecker activityController = this.getActivityController();
            activityController.setExternalCallsHandled(true);
            Uri imageUri;
            // A missing result intent gives a null URI, which is passed to getFilePathFromUri as
            // it is.
            if(data != null) {
                imageUri = data.getData();
            }else{
                imageUri = null;
            }
            String filePath = FilePathUtils.getFilePathFromUri(imageUri, this.getApplicationContext());
            boolean isBlankPath;
            // A null, empty or whitespace-only path counts as blank. For example, "  " is blank,
            // so it is logged rather than saved.
            if (filePath != null && (!StringsKt.isBlank((CharSequence)filePath))) {
                isBlankPath = false;
            } else {
                isBlankPath = true;
            }

            // Only a non-blank path to a file with content is saved; anything else is logged as a
            // warning.
            if (!isBlankPath && FileUtils2.isNonEmptyFile(filePath)) {
                this.saveWallpaper(filePath);
            } else {
                Timber.w("File size is zero or is a cloud file: " + filePath);
            }
        } else if (requestCode == 2) {
            String filePath = ImageUtils.getImagePath(this.photoUri, data, (Activity)this);
            this.saveWallpaper(filePath);
        }

    }

    @Override
    protected final void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the one WallpaperCreateClickListener passes when it asks for
        // permissions. The camera starts only when allGranted reports the request as granted.
        if (requestCode == 3 && PermissionUtils.allGranted(permissions, grantResults)) {
            this.captureImage();
        }

    }


    /**
     * Decodes, scales and saves the chosen image off the UI thread. width and height are measured
     * in onPreExecute on the UI thread before doInBackground reads them.
     */
    private final class WallpaperSaveTask extends AsyncTask<String, Void, String> {
        private int width;
        private int height;

        public WallpaperSaveTask() {
        }

        /**
         * Returns the saved PNG path, or null when the source is not a non-empty file, cannot be
         * decoded, or saving throws. The image is decoded rotated and bounded by the measured
         * size, then scaled and cropped to exactly width by height. The file name appends the
         * current millis, so each save gets a new name.
         */
        private final String saveUserWallpaper(String... params) {
            if (!FileUtils2.isNonEmptyFile(params[0])) {
                Timber.w("Unable to save user wallpaper. Invalid file name.");
                return null;
            } else {
                try {
                    Bitmap scaledBitmap = ImageUtils.scaleAndCropToFit(
                            ImageUtils.decodeRotatedBitmap(params[0]
                                    , Integer.valueOf(this.width)
                                    , Integer.valueOf(this.height))
                            ,this.width
                            ,this.height);
                    if (scaledBitmap == null) {
                        Timber.e("Unable to decode user wallpaper!");
                        return null;
                    } else {
                        Context context = PersonalizationPreferencesActivity.
                                this.getApplicationContext();
                        RcsSettings instance = RcsSettings.getInstance();
                        return ImageUtils
                                .saveBitmapAsPng(context, instance.getWallpapersRootDirectory(),
                                        "user_wallpaper_" + DateTimeUtils.getCurrentTimeMillis(), scaledBitmap);
                    }
                } catch (Exception exception) {
                    // Every failure ends in null, so onPostExecute leaves the current wallpaper
                    // untouched.
                    Timber.i((Throwable)exception, "Unable to save user wallpaper!");
                    return null;
                }
            }
        }

        @Override
        public final String doInBackground(String... params) {
            return saveUserWallpaper(params);
        }

        @Override
        protected final void onPreExecute() {
            // Width is the screen width. Height is the content wrapper height minus the chat input
            // minimum height; for example, 1800 px minus 144.0 gives 1656, with any fraction
            // dropped by the int cast.
            this.width = ViewUtils.getScreenWidth(PersonalizationPreferencesActivity
                    .this.getApplicationContext());
            FrameLayout contentWrapper = ((FrameLayout)PersonalizationPreferencesActivity.this
                    ._$_findCachedViewById(ResourceIds.id.content_wrapper));
            this.height = (int) (contentWrapper.getHeight() - PersonalizationPreferencesActivity.this.getResources
                    ().getDimension(R.dimen.chat_input_min_height));
        }

        @Override
        public final void onPostExecute(String result) {
            // A null result means the save failed, and nothing changes.
            if (result != null) {
                // Reads the previous custom wallpaper path before setWallpaper overwrites it, then
                // deletes that file. The media store is asked to update external storage only when
                // a file was actually deleted.
                String userWallpaperPath = JoynPreferences.getUserChatBackground(PersonalizationPreferencesActivity.this.getApplicationContext());
                if (FileUtils2.deleteFile(userWallpaperPath)) {
                    (new AndroidFileFactory()).updateMediaStorage("file://" + Environment.getExternalStorageDirectory());
                }

                PersonalizationPreferencesActivity.setWallpaper(PersonalizationPreferencesActivity.this, result);
                // A local broadcast tells other screens in the app that the wallpaper changed.
                LocalBroadcastManager.getInstance(PersonalizationPreferencesActivity.this.getApplicationContext()).sendBroadcast(new Intent("com.meldalio.joyn.intent.action.ACTION_WALLPAPER_CHANGED"));
            }

        }
    }

    /**
     * Holder for the static companion field; the byte constructor only forwards to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
