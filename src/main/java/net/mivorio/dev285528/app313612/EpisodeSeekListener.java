/*
 * Reacts to the user dragging an episode's seek bar. It seeks the live player only when this
 * episode's track is the one loaded, and it records the new position in milliseconds in the time
 * label and the cache.
 */
package net.mivorio.dev285528.app313612;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast7899_Episode episode;
    
    EpisodeSeekListener(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int pos, final boolean fromUser) {
        // Progress changes made from code are ignored, so setting the bar during playback never
        // triggers a seek.
        if (fromUser && episode.audioService != null) {
            final boolean isCurrentTrack = episode.playlist != null
                    && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getCurrentIndex() == episode.currentTrack;
            if (isCurrentTrack) {
                episode.audioService.seekTo(pos);
            }
            // Runs even when another track is playing, so a drag still sets where this track
            // resumes.
            episode.setCurrentTime(TimeFormat.formatMillis(pos));
            if (episode.audioCache != null) {
                episode.audioCache.setPosition(episode.getCurrentUrl(), pos);
            }
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
