/*
 * Base screen for drawing activities: it binds the painting screen, bottom menu and progress view
 * in onCreate, and implements PaintingSettings so menu fragments can read and change color, size
 * and tool, each setter also closing the open menu item. Background color, image and removal are
 * posted to the painting screen's queue. Saving exports the bitmap on the UI thread and writes it
 * as PNG in SaveMalmalTask; subclasses supply the root directory, file names and bottom menu
 * buttons. Storage permission is checked on every resume, and the camera opens only once its
 * permissions are granted.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.ui.activities.CameraActivity;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.common.ui.widget.BottomMenu;
import com.meldalio.joyn.malmal.MalmalSize;
import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.joyn.malmal.ui.PaintingSettings;
import com.meldalio.joyn.malmal.ui.widget.PalettePopup;
import com.meldalio.joyn.malmal.ui.widget.PaintingScreen;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;

import timber.log.Timber;

/**
 * Base class for drawing activities.
 */
public abstract class PaintingActivity extends CustomABActivity implements BottomMenu.OptionListener, PaintingSettings,
        PaintingScreen.Listener {

    /**
     * Filled by ButterKnife in onCreate and set to null on unbind, hence the null checks in the
     * settings methods.
     */
    @BindView(R.id.painting_activity_painting_screen)
    public PaintingScreen mPaintingScreen;
    @BindView(R.id.painting_activity_bottom_menu)
    protected BottomMenu mBottomMenu;
    @BindView(R.id.painting_activity_progress_indicator)
    protected ImageView mProgress;

    /**
     * Phone number passed in the start intent.
     */
    public String phoneNumber;

    /**
     * File name of the drawing.
     */
    private String fileName;

    /**
     * Whether the drawing has unsaved changes.
     */
    boolean dirty = true;

    private void setProgressVisible(boolean visible) {
        // Does nothing when the views are not bound.
        if (mProgress != null) {
            // Any running rotation is cleared first so showing twice never stacks animations and
            // hiding actually stops it.
            if (mProgress.getAnimation() != null) {
                mProgress.clearAnimation();
            }
            if (visible) {
                // The rotate animation is restarted on each show.
                mProgress.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate));
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get root directory.
     * @return Root directory that the filename extends.
     */
    protected abstract String getRootDirectory();

    @Override
    public void onStrokeMoved(float x, float y) {
        
    }

    @Override
    public final void setSize(MalmalSize size) {
        // Null checks let these setters run before binding or after unbind without failing.
        if (mPaintingScreen != null) {
            mPaintingScreen.setBrushSize(size);
        }
        if (mBottomMenu != null) {
            mBottomMenu.closeItemMenu();
        }
    }

    @Override
    public final void setTool(MalmalTool tool) {
        if (mPaintingScreen != null) {
            mPaintingScreen.setToolType(tool);
        }
        if (mBottomMenu != null) {
            mBottomMenu.closeItemMenu();
        }
    }

    protected void onImagePicked(String filePath) {
        setBackgroundImage(filePath);
    }

    protected void saveDrawing(boolean finish) {
        // Save activity content
        final SaveMalmalTask task = new SaveMalmalTask(finish);
        // Exporting the bitmap and calling execute both happen on the UI thread, which
        // AsyncTask.execute requires; only the file write runs on the worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute(mPaintingScreen.exportBitmap());
            }
        });
    }

    @Override
    public final void setColor(@ColorInt int color) {
        if (mPaintingScreen != null) {
            // Picking a color while erasing returns to the tool used before the eraser and
            // reselects it in the menu, so the new color is actually drawn with.
            if (mPaintingScreen.getToolType().isEraser()) {
                mPaintingScreen.restoreTool();
                mBottomMenu.selectDrawTool();
            }
            mPaintingScreen.setColor(color);
        }
        if (mBottomMenu != null) {
            mBottomMenu.closeItemMenu();
        }
    }

    protected abstract String createFileName();

    protected final void setBackgroundImage(final String filePath) {
        // Posted to the view's message queue, so it runs on the UI thread even when called from
        // elsewhere.
        mPaintingScreen.post(new SetBackgroundFileRunnable(this, filePath));
    }

    protected void showCloseDialog() {
        // Create dialog
        Dialog dialog = new ConfirmDialog.Builder(this)
                .setTitle(R.string.malmal_close_dialog_title)
                .setSubtitle(R.string.malmal_close_dialog)
                .setButtonOneText(R.string.malmal_close_dialog_ok)
                .setButtonTwoText(R.string.malmal_close_dialog_no)
                .setButtonThreeText(R.string.malmal_close_dialog_cancel)
                .setListener(new ExitDialogListener(this))
                .create();
        dialog.show();
    }

    @Override
    public final int getColor2() {
        if (mPaintingScreen != null) {
            return mPaintingScreen.getColor();
        }
        // Black is returned when the screen is not bound.
        return Color.BLACK;
    }

    protected void onBackgroundColorPicked(@ColorInt int color) {
        setBackgroundColor2(color);
    }

    @Override
    public final MalmalSize getSize2() {
        if (mPaintingScreen != null) {
            return mPaintingScreen.getBrushSize();
        }
        // Defaults come from PaintingScreen when it is not bound.
        return PaintingScreen.DEFAULT_SIZE;
    }
    
    protected final void setBackgroundColor2(@ColorInt final int color) {
        mPaintingScreen.post(new Runnable() {
            @Override
            public void run() {
                mPaintingScreen.setBackgroundColor(color);
            }
        });
    }

    /**
     * Setup bottom menu.
     */
    protected abstract boolean setupBottomMenu();

    @Override
    public void onChanged() {
        // Any change marks the drawing unsaved before the action bar is refreshed.
        dirty = true;
        refreshActionBar();
    }

    @Override
    public MalmalTool getTool() {
        if (mPaintingScreen != null) {
            // While the eraser is active this reports the tool saved before it, so callers see the
            // drawing tool rather than the eraser.
            if (mPaintingScreen.getToolType().isEraser()) {
                return mPaintingScreen.getSavedToolType();
            } else {
                return mPaintingScreen.getToolType();
            }
        }
        return PaintingScreen.DEFAULT_TOOL;
    }

    protected final boolean isDirty() {
        return dirty;
    }

    protected final void showProgress() {
        setProgressVisible(true);
    }

    protected final void hideProgress() {
        setProgressVisible(false);
    }

    protected final void showBackgroundDialog() {
        // Both the dialog title and the fourth item depend on whether the screen already has a
        // background; without one, 0 is passed as the fourth item resource.
        boolean hasBackground = (mPaintingScreen != null && mPaintingScreen.getBackground() != null);

        // Create dialog
        new ListDialog.Builder(this)
                .setTitleRes(hasBackground ?
                        R.string.menu_item_edit_background :
                            R.string.malmal_background_dialog_title)
                .addItemRes(R.string.malmal_background_dialog_picture_option)
                .addItemRes(R.string.malmal_background_dialog_camera_option)
                .addItemRes(R.string.malmal_background_dialog_color_option)
                .addItemRes(hasBackground ? R.string.malmal_background_dialog_delete : 0)
                .setOnItemClickListener(new MenuItemClickListener(this))
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a content URI resolved to a file path, and code 2 is the camera
        // started by openCamera.
        switch (requestCode) {
        case 1:
            // Cancelled results and missing data are ignored.
            if ((null == data) || (RESULT_OK != resultCode)) {
                return;
            }

            String path = FilePathUtils.getFilePathFromUri(data.getData(), getApplicationContext());
            if (StringUtils2.isBlank(path)) {
                return;
            }
            File file = new File(path);
            // A missing or zero-length file, as logged for cloud files, is not used as a
            // background.
            if (!file.exists() || file.length() == 0L) {
                Timber.d("File size is zero or is a cloud file: %1$s", path);
                return;
            }

            onImagePicked(path);
            break;
        case 2:
            if ((RESULT_OK != resultCode) || (null == data) || (null == data.getData())) {
                return;
            }
            // The camera result's URI is turned into a path by ImageUtils, then set as the
            // background.
            onImagePicked(ImageUtils.getImagePath(data.getData(), data, this));
            break;
        default:
            Timber.w("onActivityResult not supported: requestCode: %1$s, resultCode: %2$s", new Object[] { requestCode,
                    resultCode });
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu item; only when nothing was open does it ask whether to
        // close the screen.
        if (!mBottomMenu.closeItemMenu()) {
            showCloseDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the listener and menu setup below touch them.
        ButterKnife.bind(this);

        // Store number
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        mPaintingScreen.setListener(this);

        mBottomMenu.setUpViewPager(getSupportFragmentManager());
        mBottomMenu.setMenuListener(this);
        // Subclass buttons are added only after the pager has the fragment manager and the menu
        // has its listener.
        setupBottomMenu();
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        switch (itemId) {
        // Home asks before closing, like back and the close menu item.
        case android.R.id.home:
            showCloseDialog();
            return true;
        default:
            break;
        }

        return super.onOptionsItemSelected(itemId);
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
        case 2:
            // openCamera is called again only when every requested permission was granted.
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                openCamera();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Storage permission is checked on every resume with request code 1.
        checkAndRequestPermissions(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        switch (requestCode) {
        // Code 1 explains the storage need in a dialog before asking; code 2, the camera, asks at
        // once.
        case 1:
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.permissions_painting_title)
                    .setSubtitle(R.string.permissions_painting_text)
                    .setButtonOneText(R.string.permissions_painting_btn_positive)
                    .setButtonTwoText(R.string.permissions_painting_btn_negative)
                    .setListener(new PermissionRequestListener(this, permissions))
                    .create().show();
            break;
        case 2:
            requestUserPermissions(requestCode, permissions);
            break;
        default:
            break;
        }
    }

    private void openCamera() {
        // The camera starts only when the check returns true; otherwise the answer arrives in
        // onRequestPermissionResult with code 2.
        if (checkAndRequestPermissions(2, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivityForResult(CameraActivity.newPhotosOnlyIntent(getActivity()), 2);
        }
    }

    /**
     * Opens the camera to take a background picture.
     */
    void takeBackgroundPicture() {
        openCamera();
    }

    /**
     * Shows the color picker for the background.
     */
    void showBackgroundColorPicker() {
        // The popup hangs off the bottom menu's parent and starts at the current background color;
        // ColorChangeListener gets the choice.
        PalettePopup popup = new PalettePopup(this, (View) mBottomMenu.getParent(),
                new ColorChangeListener(this));
        popup.setColor(mPaintingScreen.getBackgroundColor());
        popup.show();
    }

    /**
     * Removes the background on the painting screen's thread.
     */
    void removeBackground() {
        // Posted like the other background changes.
        mPaintingScreen.post(new ResetBackgroundRunnable(this));
    }

    /**
     * Task for saving drawing.
     */
    public class SaveMalmalTask extends AsyncTask<Bitmap, Void, String> {
        /**
         * When true, onSaveComplete sets a result and finishes the activity.
         */
        boolean finishAfterSave;

        public SaveMalmalTask(boolean finishAfterSave) {
            this.finishAfterSave = finishAfterSave;
        }
        
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String fileName) {
            onSaveComplete(fileName);
        }

        private String saveBitmap(Bitmap... params) {
            String fileName = null;
            // With no bitmap passed, nothing is saved and null is returned.
            if ((params != null) && (params.length > 0)) {
                try {
                    // The activity's fileName is set once, as a slash plus a new name, when it is
                    // blank.
                    if (StringUtils2.isBlank(PaintingActivity.this.fileName)) {
                        PaintingActivity.this.fileName = "/" + createFileName();
                    }
                    
                    // Saves the PNG under getRootDirectory with a freshly created name and returns
                    // whatever string ImageUtils gives.
                    fileName = ImageUtils.saveBitmapAsPng(PaintingActivity.this, getRootDirectory(),
                            createFileName(), params[0]);
                    
                    // The dirty flag is cleared only after the save call returns without an
                    // exception.
                    dirty = false;
                    refreshActionBar();
                } catch (Exception ex) {
                    Timber.e(ex, "Fail to save Malmal");
                    // Any failure is logged and reported as a null file name.
                    fileName = null;
                }
            }
            return fileName;
        }

        protected void onSaveComplete(String fileName) {
            hideProgress();
            if (finishAfterSave) {
                Intent intent = new Intent();
                // The result always carries RESULT_OK; the fileName extra is added only for a
                // non-blank name.
                if (!StringUtils2.isBlank(fileName)) {
                    intent.putExtra("fileName", fileName);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }
}
