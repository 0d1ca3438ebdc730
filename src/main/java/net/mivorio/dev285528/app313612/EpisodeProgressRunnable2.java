package net.mivorio.dev285528.app313612;

final class EpisodeProgressRunnable2 implements Runnable {
    private final Podcast7897_Episode episode;

    EpisodeProgressRunnable2(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.progressBar != null && episode.audioService != null) {
            // When the service is neither playing nor paused, the bar is not updated and not
            // rescheduled.
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                final boolean songLoaded = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
                final boolean isIndexMatch = songLoaded && episode.audioService.getCurrentIndex() == episode.playlistIndex;
                // The bar tracks the position only when the service is on this episode's playlist
                // and index.
                if (songLoaded && isIndexMatch) {
                    final int currentPosition = episode.audioService.getPosition();
                    // A zero or negative position shows as 0 and "0:00".
                    if (currentPosition > 0) {
                        episode.progressBar.setProgress(currentPosition);
                        episode.setTimeText(TimeFormat.formatTime(currentPosition));
                    } else {
                        episode.progressBar.setProgress(0);
                        episode.setTimeText("0:00");
                    }
                }
                // The runnable re-posts every second while playing, even when another track is
                // loaded, and stops once paused.
                if (episode.audioService.isPlaying()) {
                    episode.progressBar.postDelayed(episode.updateRunnable, 1000L);
                }
            }
        }
    }
}
