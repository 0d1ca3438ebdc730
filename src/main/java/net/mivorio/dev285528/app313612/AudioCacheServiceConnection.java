/*
 * Connects an AudioService to the cache service: on connect it stores the AudioCacheService
 * obtained from the binder and sets the bound flag; on disconnect it clears both.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

    final AudioService service;

    AudioCacheServiceConnection(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName cacheComponent, IBinder cacheBinder) {
        // The cast assumes the bound service returns a ServiceBinder; any other binder type throws
        // ClassCastException here.
        ServiceBinder binder = (ServiceBinder) cacheBinder;
        service.cacheService = (AudioCacheService) binder.getService();
        service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName cacheComponent) {
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
