/*
 * Reads the saved drawing snapshot from MalmalPicture.tempFile on a background thread and hands it
 * to the activity's painting screen, with the progress indicator shown from start to finish.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.os.AsyncTask;

import com.meldalio.joyn.malmal.ui.MalmalPicture;
import com.meldalio.rcslib.utils.files.FileUtils2;

/**
 * Task that load Malmal from temporary storage.
 */
final class LoadMalmalTask extends AsyncTask<Void, Void, MalmalPicture> {

    /**
     * Activity.
     */
    final MalmalActivity activity;

    /**
     * Constructor.
     * @param activity Activity.
     */
    LoadMalmalTask(MalmalActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected final MalmalPicture doInBackground(Void... params) {
        return (MalmalPicture) FileUtils2.loadObject(MalmalPicture.tempFile);
    }

    @Override
    protected final void onPostExecute(MalmalPicture picture) {
        // Runs on the UI thread, so restoring view state here is allowed; progress is hidden only
        // after the restore.
        activity.mPaintingScreen.restoreState(picture);
        
        activity.hideProgress();
    }
}
