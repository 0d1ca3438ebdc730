/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts for the AudioCacheService it was built
 * with. A broadcast is acted on only when its FILENAME equals savingName. Each matched outcome
 * re-broadcasts through the service, clears saving and savingName, and then starts loading
 * pendingName if one is queued. This completes the file switch that requestCache begins by saving
 * the current cache, so a cancelled or failed save still leads to loading the requested file.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver
    extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }//constructor

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String saved = "net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.SAVED";
        if (saved.equals(action))
        {
            String name = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
            // Comparing with savingName means only the result of the most recent save is handled.
            if (name != null && name.equals(service.savingName))
            {
                service.broadcastSaved(name);
                service.saving = false;
                service.savingName = "";
                if (service.pendingName != null && service.pendingName.length() > 0)
                {
                    // loadCache clears pendingName itself when it starts a load. The next line
                    // also covers a rejected start: if pendingName equals a loadingName already in
                    // flight, loadCache does nothing and the name would otherwise stay queued.
                    service.loadCache(service.pendingName);
                    service.pendingName = "";
                }
            }
        } else
        {
            String cancelled = "net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.CANCELLED";
            if (cancelled.equals(action))
            {
                String name = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
                if (name != null && name.equals(service.savingName))
                {
                    // Same sequence as a completed save, but listeners get CANCELLED instead of
                    // SAVED.
                    service.broadcastCancelled(name);
                    service.saving = false;
                    service.savingName = "";
                    if (service.pendingName != null && service.pendingName.length() > 0)
                    {
                        service.loadCache(service.pendingName);
                        service.pendingName = "";
                    }
                }
            }//cancelled
            else
            {
                String error = "net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.ERROR";
                if (error.equals(action))
                {
                    String name = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
                    if (name != null && name.equals(service.savingName))
                    {
                        // broadcastError carries an empty FILE extra rather than the name that
                        // failed to save.
                        service.broadcastError();
                        service.saving = false;
                        service.savingName = "";
                        if (service.pendingName != null && service.pendingName.length() > 0)
                        {
                            // A failed save does not block the switch; the pending cache is still
                            // loaded.
                            service.loadCache(service.pendingName);
                            service.pendingName = "";
                        }
                    }
                }//error
            }
        }//not success
    }//onReceive

}
