/*
 * Updates the player screen's progress bar and current-time text from the service position. While
 * the service is playing it posts updateRunnable again after 1000 ms, so updates stop once
 * playback stops.
 */
package net.mivorio.dev285528.app313612;

final class PlayerProgressRunnable implements Runnable {
    private final Podcast7899 podcast;

    PlayerProgressRunnable(Podcast7899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                final int currentPosition = podcast.audioService.getPosition();
                // A position of -1 is passed to the bar unchanged, but the text shows 0:00 rather
                // than a formatted time.
                if (currentPosition != -1) {
                    podcast.progressBar.setProgress(currentPosition);
                    podcast.setCurrentTime(TimeFormat.formatMillis(currentPosition));
                } else {
                    podcast.progressBar.setProgress(currentPosition);
                    podcast.setCurrentTime("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.updateRunnable,
                            1000L);
                }
            }
        }
    }
}
