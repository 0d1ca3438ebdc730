/*
 * Runs File.delete for each path on a background thread, then hands the combined result to the
 * callback on the main thread.
 */
package net.mivorio.dev285528.app313612;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes downloaded files off the main thread and reports to its callback whether all went.
 */
final class DeleteFilesTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFilesTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // &= does not short-circuit, so every path is still tried after a failure; with no
            // paths the result stays true.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteFinished(deleted);
    }
}
