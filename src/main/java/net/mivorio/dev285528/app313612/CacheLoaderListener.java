package net.mivorio.dev285528.app313612;

final class CacheLoaderListener implements CacheListener {

    final AudioCacheLoaderReceiver receiver;

    CacheLoaderListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onCacheChanged(String id, CacheState state) {
        // The service broadcasts the new state first. Its listener, if set, is notified only after
        // that.
        receiver.service.broadcastStateChange(id, state);
        if (null != receiver.service.listener) {
            receiver.service.listener.onCacheChanged(id, state);
        }

    }
}
