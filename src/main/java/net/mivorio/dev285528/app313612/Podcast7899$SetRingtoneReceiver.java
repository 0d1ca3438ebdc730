/*
 * Listens, while the list screen is started, for the ringtone service's success and error
 * broadcasts. It keeps the screen passed at construction, and the screen registers it in onStart
 * and unregisters it in onStop.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7899$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast7899 activity;

	public Podcast7899$SetRingtoneReceiver(final Podcast7899 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("net.mivorio.dev285528.app313612.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
