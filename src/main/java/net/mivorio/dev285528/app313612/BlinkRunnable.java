/*
 * Each run shows or hides Podcast7896's current-time view according to blinkVisible and then flips
 * the flag, so posting it repeatedly makes the time blink; nothing happens while the view is null.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Podcast7896 podcast;
	
	BlinkRunnable(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.blinkVisible) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
