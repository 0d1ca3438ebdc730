/*
 * Updates the episode's seek bar and current-time label from the audio service's position. While
 * the service is playing it re-posts itself on the seek bar, forming a once-per-second polling
 * loop. It reads the playlist, trackIndex, seekBar and audioService fields of the
 * Podcast7897_Episode. The loop ends by itself when the service stops playing and needs a new post
 * to start again.
 */
package net.mivorio.dev285528.app313612;

final class Podcast7897EpisodeProgressRunnable implements Runnable {
    private final Podcast7897_Episode episode;

    Podcast7897EpisodeProgressRunnable(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            // When the service is neither playing nor paused, the bar is not updated and not
            // rescheduled.
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                final boolean sameList = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                final boolean isIndexMatch = sameList && episode.audioService.getCurrentIndex() == episode.trackIndex;
                // The bar tracks the position only when the service is on this episode's playlist
                // and index.
                if (sameList && isIndexMatch) {
                    final int currentPosition = episode.audioService.getPosition();
                    // A zero or negative position shows as 0 and "0:00".
                    if (currentPosition > 0) {
                        episode.seekBar.setProgress(currentPosition);
                        // Example: a position of 75000 ms is set as the bar progress and passed
                        // through TimeFormat.formatMillis for the label.
                        episode.setTimeCurrent(TimeFormat.formatMillis(currentPosition));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setTimeCurrent("0:00");
                    }
                }
                // The runnable re-posts every second while playing, even when another track is
                // loaded, and stops once paused.
                if (episode.audioService.isPlaying()) {
                    // This posts episode.progressRunnable, the field and not this instance, so the
                    // runnable the episode holds at that moment is what runs next.
                    episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
                }
            }
        }
    }
}
