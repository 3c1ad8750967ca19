package com.elvadex.smartalarm;

import android.util.Log;

import java.io.File;

/**
 * Logs each selected file's path at debug level, tagged with this class name; it changes no state.
 */
class FileSelectionLogger implements FileSelectionListener {
    final PreferencesActivity activity;

    FileSelectionLogger(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileSelected( File file ) {
        Log.d( this.getClass().getName(), "selected file "
                + file.toString() );
    }

}
