/*
 * Reads media tags from an asset file descriptor on a background thread and hands the resulting
 * StationInfo to an InfoCallbackListener. doInBackground passes the descriptors to
 * extractMetadata, which opens the first one in a MediaMetadataRetriever and calls readTags; any
 * failure yields StationInfo.empty(). Cancelling drops the listener, and onPostExecute also checks
 * isCancelled, so a cancelled task delivers nothing.
 */
package net.mivorio.dev285528.app313612;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, StationInfo> implements CancellableTask {
    private InfoCallbackListener listener;

    public MetadataLoadTask(InfoCallbackListener listener) {
        this.listener = listener;
    }

    private static StationInfo extractMetadata(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Only the first descriptor is read; a null one gives the empty result directly.
        if (null != descriptors[0]) {
            try {
                AssetFileDescriptor afd = descriptors[0];
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return readTags(mmr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                // The finally releases the retriever after readTags has produced the return value;
                // release declares IOException, hence the inner catch.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return StationInfo.empty();
    }

    /** The tags of the retriever's source. Falls back to the album artist when no artist is set. */
    static StationInfo readTags(MediaMetadataRetriever mmr) {
        return new StationInfoBuilder()
                .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(null != mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    @Override
    protected StationInfo doInBackground(AssetFileDescriptor... descriptors) {
        return extractMetadata(descriptors);
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener means a result arriving after cancellation has no one to deliver
        // to.
        listener = null;
    }

    @Override
    protected void onPostExecute(StationInfo result) {
        if (!isCancelled() && null != listener) {
            listener.onMetadataLoaded(result);
        }
    }
}
