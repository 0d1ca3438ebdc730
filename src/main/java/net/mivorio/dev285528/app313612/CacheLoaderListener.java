package net.mivorio.dev285528.app313612;

final class CacheLoaderListener implements CacheListener {

    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoaderListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onCacheChanged(String id, CacheState state) {
        // The service records the new state first. Its listener, if set, is notified only after
        // that.
        receiver.service.updateItemState(id, state);
        if (null != receiver.service.listener) {
            receiver.service.listener.onCacheChanged(id, state);
        }

    }
}
