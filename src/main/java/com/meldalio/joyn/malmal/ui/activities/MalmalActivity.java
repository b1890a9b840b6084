/*
 * Drawing screen that sends its picture to a phone number. It adds the eraser and background
 * options to the base painting activity, keeps an unsaved drawing across pauses by writing a
 * MalmalPicture snapshot to the temp file in onPause and reading it back once in onResume, and
 * drives the new, save, close and send dialogs. Sending deletes the temp file and saves with
 * finishing enabled.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.OnClick;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.joyn.malmal.ui.MalmalPicture;
import com.meldalio.joyn.malmal.ui.fragments.ColorPaletteFragment;
import com.meldalio.joyn.malmal.ui.fragments.SizeFragment;
import com.meldalio.joyn.malmal.ui.fragments.ToolFragment;
import com.meldalio.rcslib.utils.files.FileUtils2;

/**
 * Malmal screen activity.
 */
public class MalmalActivity extends PaintingActivity {

    /**
     * Lets onResume start at most one temp-file load per activity instance, even across later
     * resumes.
     */
    private boolean loadPending = true;

    /**
     * Distinguish if default back color is already set.
     */
    private boolean backgroundSet = false;

    /**
     * Create start intent.
     *
     * @param context Application {@link android.content.Context}.
     * @param phoneNumber Phone number to send picture to.
     * @return Sketch intent.
     */
    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, MalmalActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance and drops activities above it
        // instead of stacking a second drawing screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PaintingActivity.onCreate reads this extra under the same key.
        intent.putExtra("phoneNumber", phoneNumber);
        return intent;
    }

    /**
     * Reset status before starting a new drawing.
     */
    void resetDrawing() {
        refreshActionBar();
        // Returns the painting screen to its layout-defined initial state.
        mPaintingScreen.initFromLayout();
        mBottomMenu.closeItemMenu();
    }

    @Override
    protected final String getRootDirectory() {
        return RcsSettings.getInstance().getMalmalRootDirectory();
    }

    @Override
    public final void onOptionSelected(int optionId) {
        switch (optionId) {
        case R.id.bottom_menu_bg:
            showBackgroundDialog();
            break;
        case R.id.bottom_menu_eraser:
            // Selecting the eraser switches the tool directly; onOptionDeselected for the same id
            // puts the previous tool back.
            mPaintingScreen.setToolType(MalmalTool.Eraser);
            break;
        default:
            break;
        }
    }

    /**
     * Create Malmal filename.
     * 
     * @return Filename.
     */
    @Override
    protected final String createFileName() {
        // Names are scribble_ followed by the current time in milliseconds.
        return "scribble_" + System.currentTimeMillis();
    }

    @Override
    public final void onOptionDeselected(int optionId) {
        switch (optionId) {
        case R.id.bottom_menu_eraser:
            mPaintingScreen.restoreTool();
            break;
        default:
            break;
        }
    }

    @Override
    protected final boolean setupBottomMenu() {
        // Each fragment is created with this activity, which implements PaintingSettings.
        mBottomMenu.addDrawToolButton(ToolFragment.newInstance(this));
        
        mBottomMenu.addButton(R.id.bottom_menu_eraser, R.drawable.ic_menu_malmal_eraser);
        
        mBottomMenu.addFragmentButton(R.id.bottom_menu_color, R.drawable.ic_menu_malmal_colors,
                ColorPaletteFragment.newInstance(this), false);
        mBottomMenu.addFragmentButton(R.id.bottom_menu_size, R.drawable.ic_menu_malmal_size,
                SizeFragment.newInstance(this), true);
        mBottomMenu.addSelectionButton(R.id.bottom_menu_bg, R.drawable.ic_menu_malmal_bg);
        
        return true;
    }

    @Override
    public final void onChanged() {
        // The superclass marks the drawing dirty and refreshes the action bar; the first change
        // then also paints the background white, once per activity instance.
        super.onChanged();
        if (!backgroundSet) {
            backgroundSet = true;
            mPaintingScreen.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public final void onFailed() {
        // Ignored
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish so the screen leaves by sliding down instead of using the
        // default exit animation.
        overridePendingTransition(R.anim.slide_none, R.anim.slide_out_to_bottom);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.malmal_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        inflateMenu(R.menu.menu_malmal, menu);

        MenuItem item = menu.findItem(R.id.menu_item_save);
        // The save item shows only while the dirty flag reports unsaved changes at the time the
        // menu is built.
        item.setVisible(isDirty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // NewDialogListener saves then resets on the positive button, resets only on the negative
        // one, and ignores the rest.
        if (itemId == R.id.menu_item_new) {
            // Create dialog
            Dialog dialog = new ConfirmDialog.Builder(this)
                    .setTitle(R.string.malmal_new_dialog_title)
                    .setSubtitle(R.string.malmal_new_dialog)
                    .setButtonOneText(R.string.malmal_new_dialog_ok)
                    .setButtonTwoText(R.string.malmal_new_dialog_no)
                    .setButtonThreeText(R.string.malmal_new_dialog_cancel)
                    .setListener(new NewDialogListener(this))
                    .create();
            dialog.show();
            return true;
        }
        else if (itemId == R.id.menu_item_save) {
            // Saves without finishing, so the user keeps drawing.
            saveDrawing(false);
            return true;
        }
        else if (itemId == R.id.menu_item_close) {
            showCloseDialog();
            return true;
        }
        else {
            // Other ids, including home, go to PaintingActivity.
            return super.onOptionsItemSelected(itemId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (isDirty()) {
            // The snapshot is taken here on the UI thread; only the file write runs in the
            // background.
            new SaveTempTask(this).execute(mPaintingScreen.saveState());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    
        // Loads only when FileUtils2 reports a non-empty temp file; loadPending is cleared first
        // so the load starts once.
        if (loadPending && FileUtils2.isNonEmptyFile(MalmalPicture.tempFile)) {
            loadPending = false;
            
            new LoadMalmalTask(this).execute();
        }
    }

    @OnClick(R.id.malmal_btn_send)
    void showSendDialog() {
        // The subtitle is formatted with phoneNumber from the start intent; on confirm
        // SendDialogListener deletes the temp file and saves with finishing.
        Dialog dialog = new ConfirmDialog.Builder(this)
                .setTitle(R.string.malmal_send_dialog_title)
                .setSubtitle(getString(R.string.malmal_send_dialog, phoneNumber))
                .setButtonOneText(R.string.malmal_new_dialog_ok)
                .setButtonTwoText(R.string.malmal_new_dialog_no)
                .setButtonThreeText(R.string.malmal_new_dialog_cancel)
                .setListener(new SendDialogListener(this))
                .create();
        dialog.show();
    }
}
