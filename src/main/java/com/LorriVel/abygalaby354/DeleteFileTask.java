package com.LorriVel.abygalaby354;

import android.os.AsyncTask;

import java.io.File;

// Deletes the file named by its one argument off the main thread, then tells the callback
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCallback callback;

    public DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... filenames) {
        return new File(filenames[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        this.callback.onDeleted(deleted);
    }
}
