/*
 * Listens for the loader's LOADED, CANCELLED and ERROR broadcasts and applies them to the
 * AudioCacheService it was built with. A broadcast is acted on only when its FILENAME extra equals
 * the service's loadingName, so a result for a load that is no longer current is ignored. On
 * success it swaps in the received cache, clears a matching pendingName, attaches a listener and
 * re-broadcasts. Every matched outcome clears loading and loadingName.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver
    extends BroadcastReceiver
{

    /**
     * Service whose loading fields this receiver reads and resets; the service creates the saver
     * and downloader receivers with the same reference.
     */
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }//constructor

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String loaded = "net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.LOADED";
        if (loaded.equals(action))
        {
            String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
            // A null or non-matching name leaves every service field unchanged.
            if (filename != null && filename.equals(service.loadingName))
            {
                service.loadedName = filename;
                // Replaces the service's whole store with the map carried in the broadcast; the
                // cast expects that extra to be an AudioCacheMap.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("net.mivorio.dev285528.app313612.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingName))
                {
                    service.pendingName = "";
                }
                // The received map gets its own listener here, because onCreate attached
                // CacheServiceListener only to the map the service held at that time.
                service.cache.addListener(new CacheLoaderListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingName = "";
            }
        }//loaded
        else
        {
            String cancelled = "net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.CANCELLED";
            if (cancelled.equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingName))
                {
                    // A cancelled load keeps the current cache and loadedName as they were.
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingName = "";
                }//if
            }//cancelled
            else
            {
                String error = "net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.ERROR";
                if (error.equals(action))
                {
                    String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
                    if (filename != null && filename.equals(service.loadingName))
                    {
                        // broadcastError sends an empty FILE extra, so the failed name is not
                        // passed on.
                        service.broadcastError();
                        service.loading = false;
                        service.loadingName = "";
                    }//if
                }//error
            }
        }//not success
    }//onReceive

}
