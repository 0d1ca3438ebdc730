package net.mivorio.dev285528.app313612;

final class CacheServiceListener implements CacheListener {

    final AudioCacheService service;

    CacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onCacheChanged(String id, CacheState state) {
        // The service broadcasts the new state before its optional listener is told of it.
        service.broadcastStateChange(id, state);
        if (null != service.listener) {
            service.listener.onCacheChanged(id, state);
        }
    }
}
