/*
 * Turns FileDownloader result broadcasts into cache state changes and AudioCache broadcasts for
 * the owning AudioCacheService. Each branch reads FROM_URI and acts only when that URI is
 * non-empty and already has an entry in service.cache, so results for unknown URIs are dropped.
 * DOWNLOADING and DOWNLOADED pass the downloader's TO_PATH on in their re-broadcast. CANCELLED
 * only changes the state, and ERROR sets ERROR and then sends the message form of the error when a
 * message is present.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver
    extends BroadcastReceiver
{

    /**
     * service.cache is used without a null test; onDestroy unregisters this receiver before it
     * sets cache to null.
     */
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }//constructor

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String downloading = "net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADING";
        // This test stands apart from the else chain below. The action strings differ, so at most
        // one branch runs.
        if (downloading.equals(action))
        {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri))
            {
                String path = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.TO_PATH");
                // Moving the entry to DOWNLOADING is what allows cancelDownload to send a cancel
                // request for it.
                service.cache.setState(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading( fromUri, path);
            }//if
        }//DOWNLOADING

        String downloaded = "net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADED";
        if (downloaded.equals(action))
        {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri))
            {
                // The path from the broadcast is forwarded unchanged; the cache's stored path is
                // not consulted.
                String path = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.TO_PATH");
                // The entry is marked ready before its state becomes DOWNLOADED. delete later
                // clears the ready flag when it finds the file missing.
                service.cache.setReady(fromUri, true);
                service.cache.setState(fromUri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, path, autoplay);
            }//if
        }//DOWNLOADED
        else
        {
            String cancelled = "net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED";
            if (cancelled.equals(action))
            {
                String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri))
                {
                    // This branch sends no AudioCache broadcast.
                    service.cache.setState(fromUri, CacheState.CANCELLED);
                }//if
            }//CANCELLED
            else
            {
                String error = "net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR";
                if (error.equals(action))
                {
                    String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri))
                    {
                        service.cache.setState(fromUri, CacheState.ERROR);
                        String errorMessage = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
                        // Example: an ERROR with message "timeout" calls
                        // broadcastErrorMessage(uri, "timeout"), which sends the URI as both FILE
                        // and FROM_URI. With no message, broadcastError is called, and its
                        // broadcast carries no URI.
                        if (errorMessage != null && errorMessage.length() > 0)
                        {
                            service.broadcastErrorMessage(fromUri, errorMessage);
                        } else
                        {
                            service.broadcastError();
                        }
                    }//if
                }//ERROR
            }
        }
    }//onReceive

}
