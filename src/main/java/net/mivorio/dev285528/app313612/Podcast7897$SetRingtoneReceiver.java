/*
 * Receives the success and error broadcasts of SetRingtoneService for a Podcast7897 activity. Both
 * actions are matched but neither changes anything, so the only feedback a ringtone request gives
 * is the toasts that setAsRingtone raises before it sends the request.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7897$SetRingtoneReceiver extends BroadcastReceiver {
    public Podcast7897$SetRingtoneReceiver(Podcast7897 activity) {
        this.activity = activity;
    }

    private final Podcast7897 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_SET"
            .equals(action)) {
            // No action is taken when the ringtone is set.
        } else if ("net.mivorio.dev285528.app313612.SetRingtoneService.ERROR"
            .equals(action)) {
            // No action is taken on errors.
        }
    }
}
