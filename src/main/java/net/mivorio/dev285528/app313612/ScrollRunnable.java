/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY as read at run time,
 * keeping x at 0.
 */
package net.mivorio.dev285528.app313612;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Podcast7896 podcast;
	final ScrollView scrollView;
	
	ScrollRunnable(Podcast7896 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
