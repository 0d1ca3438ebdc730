/*
 * Keeps an episode screen's seek bar and elapsed-time label in step with the audio service. Each
 * run reposts episode.progressTask on the seek bar, so the updates run on that view's queue and
 * repeat for as long as the service plays. Something must post the task once to start the loop.
 * Nothing runs without a seek bar and a service that is playing or paused.
 */
package net.mivorio.dev285528.app313612;

final class Podcast7899EpisodeProgressRunnable implements Runnable {
    final Podcast7899_Episode episode;
    
    Podcast7899EpisodeProgressRunnable(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Only updates when the service holds this episode's playlist and is on its current
            // track; otherwise the bar is left as it is, but the loop below still continues.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack) {
                final int currentPosition = episode.audioService.getPosition();
                // A position of zero or less shows "0:00" instead of a formatted value.
                if (currentPosition > 0) {
                    episode.seekBar.setProgress(currentPosition);
                    episode.setCurrentTime(TimeFormat.formatMillis(currentPosition));
                }
                else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Repeats every 1000 ms only while playing; a paused player gets one update and the
            // loop stops.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressTask, 1000L);
            }
        }
    }
}
