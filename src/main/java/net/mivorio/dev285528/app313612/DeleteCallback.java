/*
 * Told by DeleteFilesTask, on the main thread, whether every given file was deleted.
 */
package net.mivorio.dev285528.app313612;

interface DeleteCallback {
    void onDeleteFinished(boolean deleted);
}
