/*
 * Writes one MalmalPicture snapshot to the temp file on a background thread for LoadMalmalTask to
 * read back.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.os.AsyncTask;

import com.meldalio.joyn.malmal.ui.MalmalPicture;
import com.meldalio.rcslib.utils.files.FileUtils2;

/**
 * Save drawing to temp file.
 */
final class SaveTempTask extends AsyncTask<MalmalPicture, Void, Void> {

    /**
     * Activity.
     */
    final MalmalActivity activity;

    /**
     * Constructor.
     * @param activity Activity.
     */
    SaveTempTask(MalmalActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Void doInBackground(MalmalPicture... pictures) {
        // Passes the directory and name that tempFile is built from; only the first picture is
        // written.
        FileUtils2.saveObject(MalmalPicture.rootDirectory,
                ".malfix_tmp",
                pictures[0]);
        
        return null;
    }

}
