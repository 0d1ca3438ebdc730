/*
 * Refreshes the episode screen's seek bar and current-time label from the service position; while
 * the service is playing it schedules updateRunnable on the seek bar for 1000 ms later.
 */
package net.mivorio.dev285528.app313612;

final class ProgressRunnable implements Runnable {
    private final Podcast7897 podcast;

    ProgressRunnable(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int currentPosition = podcast.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (currentPosition != -1) {
                    podcast.seekBar.setProgress(currentPosition);
                    podcast.setCurrentTime(TimeFormat.formatMillis(currentPosition));
                } else {
                    podcast.seekBar.setProgress(currentPosition);
                    podcast.setCurrentTime("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
                }
            }
        }
    }
}
