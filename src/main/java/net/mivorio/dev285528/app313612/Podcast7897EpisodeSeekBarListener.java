/*
 * Handles user drags on the episode's seek bar. It seeks the audio service when that service is on
 * this episode's track, updates the time label, and saves the dragged position in the cache
 * service under the current file URI. The start and stop tracking callbacks are empty, so every
 * progress step during a drag triggers these actions.
 */
package net.mivorio.dev285528.app313612;

import android.widget.SeekBar;

final class Podcast7897EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Podcast7897_Episode episode;

    Podcast7897EpisodeSeekBarListener(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, so setProgress calls from the progress runnable are ignored here.
        if (fromUser && episode.audioService != null) {
            final boolean sameList = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            final boolean isIndexMatch = sameList && episode.audioService.getCurrentIndex() == episode.trackIndex;
            // The service seeks only when it is on this episode's playlist and index. The position
            // is stored in the cache service for the current key in every case.
            if (sameList && isIndexMatch) {
                episode.audioService.seekTo(progress);
            }
            // The time label follows the drag even when no seek happens.
            episode.setTimeCurrent(TimeFormat.formatMillis(progress));
            if (episode.cacheService != null) {
                // Example: dragging to 30000 on a track that is not loaded leaves playback alone
                // but still stores 30000 for getCurrentFileUri().
                episode.cacheService.setPosition(episode.getCurrentFileUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
