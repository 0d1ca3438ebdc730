/*
 * Handles the result of deleting a cached file for one key. On success it marks the entry not
 * ready, sets its state to READY and broadcasts the deletion with the path; on failure it
 * broadcasts an error naming the path.
 */
package net.mivorio.dev285528.app313612;

final class FileDeleteCallback implements DeleteCallback {

    final AudioCacheService service;
    final String key;
    final String path;

    FileDeleteCallback(AudioCacheService service, String key, String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleteFinished(boolean deleted) {
        if (deleted) {
            service.cache.setReady(key, false);
            service.cache.setState(key, CacheState.READY);
            service.broadcastDeleted(key, path);
        } else {
            service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, path));
        }

    }
}
