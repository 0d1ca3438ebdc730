/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; the activity registers it
 * in onStart, unregisters it in onStop, and only the action is read.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7896$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast7896 activity;

    public Podcast7896$SetRingtoneReceiver(Podcast7896 activity)
    {
        super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
        // Ringtone set and error broadcasts need no further handling here
        String action = intent.getAction();
    }
}
