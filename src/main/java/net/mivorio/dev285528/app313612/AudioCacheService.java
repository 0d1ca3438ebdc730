/*
 * Runs as an Android service that holds one CacheStore of audio entries keyed by source URI. Its
 * CacheStore methods forward to that inner store, or return defaults once it is null. Downloads,
 * cache-file saves and cache-file loads are handed to the FileDownloader, AudioCacheSaver and
 * AudioCacheLoader services through startService. Their result broadcasts come back through three
 * receivers registered in onCreate, which update this class's package-visible fields directly.
 * Switching cache files takes two steps: requestCache saves the loaded file and records
 * pendingName, and the saver receiver then loads that name. Outcomes are announced again as
 * AudioCache broadcasts in the default category.
 */
package net.mivorio.dev285528.app313612;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
    extends Service
    implements CacheStore
{

    /**
     * Name of the cache file currently held in cache. It stays empty until the loader receiver
     * reports a successful load.
     */
    String loadedName = "";
    /**
     * Name of the file whose load is in flight. loadCache sets it, and onCreate, onDestroy and the
     * loader receiver reset it to empty; it is null before onCreate runs.
     */
    String loadingName;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    boolean saving;
    /**
     * Name of the file whose save is in flight. saveCache refuses to start a second save under the
     * same name while it is set.
     */
    String savingName;
    boolean loading;
    /**
     * File that requestCache asked for while another was loaded; it is loaded after the current
     * save ends. Empty means nothing is queued.
     */
    String pendingName = "";
    /**
     * Holds a single listener, which addListener replaces on each call.
     */
    CacheListener listener;
    /**
     * onDestroy sets this to null. Every CacheStore method here checks for null, while the
     * receivers use it directly.
     */
    CacheStore cache;
    private final Handler handler;

    /**
     * Creates a map up front so the forwarding methods have a store before onCreate runs; onCreate
     * keeps it unless it is AudioCacheMap.EMPTY.
     */
    public AudioCacheService()
    {
        cache = new AudioCacheMap();
        handler = new Handler();
    }//constructor

    @Override
    public final String getDirectory()
    {
        return cache != null ? cache.getDirectory() : "";
    }//getDirectory

    /**
     * Like the other forwarding methods, this returns a neutral default when cache is null. The
     * defaults are CacheItem.empty() here, and elsewhere an empty string, false, -1 or
     * CacheState.NONE.
     */
    @Override
    public final CacheItem getItem(String key)
    {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }//getItem

    @Override
    public final void setPosition(String key, int position)
    {
        if (cache != null)
        {
            cache.setPosition(key, position);
        }
    }//setPosition

    @Override
    public final void putItem(String key, int position, CacheState cacheState)
    {
        if (cache != null)
        {
            cache.putItem(key, position, cacheState);
        }
    }//putItem

    @Override
    public final void setPath(String key, String path)
    {
        if (cache != null)
        {
            cache.setPath(key, path);
        }
    }//setPath

    /**
     * Called by FileDownloaderReceiver after a finished download. autoplay is the value passed
     * through the downloader from the original request.
     */
    final void broadcastDownloaded(String from, String to, boolean autoplay)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", from);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.TO_PATH", to);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }//broadcastDownloaded

    @Override
    public final void setState(String key, CacheState cacheState)
    {
        if (cache != null)
        {
            cache.setState(key, cacheState);
        }
    }//setState

    @Override
    public final void setReady(String key, boolean ready)
    {
        if (cache != null)
        {
            cache.setReady(key, ready);
        }
    }//setReady

    @Override
    public final void addListener(CacheListener cacheListener)
    {
        // Only one listener is kept; a second call replaces the first.
        listener = cacheListener;
    }//addListener

    /**
     * Returns true when the file is already on disk or a download was started. Returns false for a
     * null or empty URI, a null cache, or no writable storage; in those cases no state changes.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay)
    {
        // With overwrite true, the existing-file check is skipped and a new download always starts
        // if storage allows.
        if (cache != null && fromUri != null && fromUri.length() > 0)
        {
            // reuse the cached file while it is still on disk
            if (!overwrite && cache.isCached(fromUri))
            {
                String path = cache.getPath(fromUri);
                // An entry marked as cached whose file is gone falls through to a fresh download
                // instead of reporting a cache hit.
                if (new File(path).exists())
                {
                    // Sends the same three extras a DOWNLOADED broadcast carries, but starts no
                    // download service.
                    cache.setState(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", fromUri);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.TO_PATH", path);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // When storage is not writable the method returns false, and a cached entry with a
            // missing file keeps its old state.
            if (StorageUtils.isDownloadAllowed())
            {
                // QUEUED is set before the downloader starts. cancelDownload ignores QUEUED
                // entries, so a download can be cancelled only after FileDownloader reports
                // DOWNLOADING.
                cache.setState(fromUri, CacheState.QUEUED);
                (new File(cache.getDirectory())).mkdirs();
                String path = cache.getDownloadPath(fromUri);
                // The path is stored first and TO_PATH is read back from the cache, so the
                // downloader writes to the same place getPath later returns.
                cache.setPath(fromUri, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", fromUri);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.TO_PATH", cache.getPath(fromUri));
                // Requests audio content and passes text/html in the list of unacceptable types
                // the downloader receives.
                intent.putExtra("net.mivorio.dev285528.app313612.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", autoplay);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.OVERWRITE", overwrite);
                ArrayList unacceptableMimeTypes = new ArrayList();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("net.mivorio.dev285528.app313612.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                return true;
            }
        }
        return false;
    }//download

    /**
     * Three variants share the ERROR action. This one names the file, broadcastError sends an
     * empty FILE, and broadcastErrorMessage adds the message plus FROM_URI.
     */
    final void broadcastFileError(String file)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILE", file);
        sendBroadcast(intent);
    }//broadcastFileError

    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILE", "");
        sendBroadcast(intent);
    }//broadcastError

    final void broadcastDownloading(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", fromUri);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }//broadcastDownloading

    /**
     * The state is sent as its enum name string.
     */
    final void broadcastStateChange(String file, CacheState state)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.STATUS", state.name());
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILE", file);
        sendBroadcast(intent);
    }//broadcastStateChange

    @Override
    public final boolean isCached(String key)
    {
        return cache != null ? cache.isCached(key) : false;
    }//isCached

    final void broadcastDeleted(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", fromUri);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }//broadcastDeleted

    @Override
    public final boolean hasEntry(String key)
    {
        return cache != null ? cache.hasEntry(key) : false;
    }//hasEntry

    @Override
    public final int getPosition(String key)
    {
        return cache != null ? cache.getPosition(key) : -1;
    }//getPosition

    final void broadcastErrorMessage(String file, String message)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE", message);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILE", file);
        // The episode screens match an error to their episode by FROM_URI.
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", file);
        sendBroadcast(intent);
    }//broadcastErrorMessage

    @Override
    public final CacheState getState(String key)
    {
        return cache != null ? cache.getState(key) : CacheState.NONE;
    }//getState

    @Override
    public final String getPath(String key)
    {
        return cache != null ? cache.getPath(key) : "";
    }//getPath

    @Override
    public final String getArtist(String key)
    {
        return cache != null ? cache.getArtist(key) : "";
    }//getArtist

    @Override
    public final String getDownloadPath(String key)
    {
        return cache != null ? cache.getDownloadPath(key) : "";
    }//getDownloadPath

    /**
     * Example: with loadedName "a.dat", a request for "b.dat" sets pendingName to "b.dat" and
     * saves a.dat, and the saver receiver then loads b.dat. A request for "a.dat" only clears
     * pendingName and does no I/O. A null or empty name is ignored.
     */
    public final void requestCache(String filename)
    {
        if (filename != null && filename.length() > 0)
        {
            // loadedName is empty until the first successful load, so the first request loads
            // directly without saving anything.
            if(loadedName != null && loadedName.length() != 0)
            {
                if(!filename.equals(loadedName))
                {
                    pendingName = filename;
                    saveCache(loadedName);
                } else
                {
                    // Asking again for the already loaded file cancels any switch queued earlier.
                    pendingName = "";
                }
            } else
            {
                loadCache(filename);
            }//loadCache
        }//new name valid
    }//requestCache

    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
        sendBroadcast(intent);
    }//broadcastLoaded

    final void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
        sendBroadcast(intent);
    }//broadcastSaved

    /**
     * Only an entry in DOWNLOADING state gets a CANCEL intent; every other state returns silently.
     * The entry becomes CANCELLED later, when FileDownloaderReceiver handles the downloader's
     * broadcast.
     */
    public final void cancelDownload(String fromUri)
    {
        if (cache == null || fromUri == null || fromUri.length() <= 0)
        {
            return;
        } else
        {
            CacheState state = cache.getState(fromUri);
            // This condition holds exactly when state is DOWNLOADING.
            if (state != CacheState.QUEUED && state == CacheState.DOWNLOADING)
            {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", fromUri);
                startService(intent);
            }
            return;
        }//if
    }//cancelDownload

    /**
     * Returns false unless the cache exists, the URI is non-empty, storage is writable and
     * the item is cached. It returns true even when the path is empty and nothing is done.
     */
    public final boolean delete(String fromUri)
    {
        boolean requested;
        requested = true;
        // Every one of these must hold for the method to return true; a URI that is not cached
        // returns false.
        if (cache != null && fromUri != null && fromUri.length() > 0 && StorageUtils.isDownloadAllowed() && cache.isCached(fromUri))
        {
            String path = cache.getPath(fromUri);
            if (path != null && path.length() > 0)
            {
                File file = new File(path);
                if (file.exists())
                {
                    // An existing file is removed through a DeleteFilesTask, which reports back
                    // through FileDeleteCallback.
                    DeleteFilesTask task = new DeleteFilesTask(new FileDeleteCallback(this, fromUri, path));
                    String arg[] = {
                        path
                    };
                    // The task receives the single path. FileDeleteCallback gets the service, URI
                    // and path, so the cache update for an existing file happens there rather than
                    // here.
                    task.execute(arg);
                } else
                {
                    // The file is already gone, so the entry is only marked not ready and set to
                    // READY.
                    cache.setReady(fromUri, false);
                    cache.setState(fromUri, CacheState.READY);
                }
            }
        } else
        {
            requested = false;
        }
        return requested;
    }

    /**
     * The guard checks savingName, not the saving flag. Example: saving "a" and then "b" sets
     * savingName to "b", so the saver receiver ignores the result for "a". The whole map is
     * parcelled into the intent, and the cast expects cache to be an AudioCacheMap.
     */
    final void saveCache(String filename)
    {
        if (filename != null && filename.length() > 0 && cache != null  && !filename.equals(savingName))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
            saving = true;
            savingName = filename;
            startService(intent);
        }
    }//saveCache

    /**
     * No map is sent to the loader. The loaded map arrives later through AudioCacheLoaderReceiver,
     * which replaces cache only if its name still equals loadingName.
     */
    final void loadCache(String filename)
    {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingName))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
            loading = true;
            loadingName = filename;
            startService(intent);
            // Starting the pending file here means the queued switch will not start it a second
            // time.
            if (filename.equals(pendingName))
            {
                pendingName = "";
            }
        }
    }//loadCache

    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
        sendBroadcast(intent);
    }//broadcastCancelled

    @Override
    public IBinder onBind(Intent intent)
    {
        // Clients that bind get a ServiceBinder built around this service.
        return new ServiceBinder(this);
    }//onBind

    @Override
    public void onCreate()
    {
        // Replaces the store when it is null (after onDestroy) or is the AudioCacheMap.EMPTY
        // instance, so the directory and listener below are never set on that instance.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        ((AudioCacheMap) cache).setDirectory(getExternalFilesDir(Environment.DIRECTORY_PODCASTS));
        // The listener goes on the current map only; a map later swapped in by the loader receiver
        // gets CacheLoaderListener instead.
        cache.addListener(new CacheServiceListener(this));

        // The null checks prevent double registration; the receiver fields are cleared only in
        // onDestroy.
        if(downloaderReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADED");
            intentfilter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADING");
            intentfilter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED");
            intentfilter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, intentfilter);
            }//pre-registration receiver not null
        }//not already registered

        if(saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, intentFilter);
                // The in-flight markers are reset when the receiver is registered, so they start
                // from a known empty state.
                saving = false;
                savingName = "";
            }
        }//not already registered

        if(loaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingName = "";
            }
        }//not already registered
    }//onCreate

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // From API 33 the flag form is used, so these receivers are not exported to other apps;
        // earlier platforms have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(receiver, filter);
        }
    }//registerAppReceiver

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered before the final save, so this instance does not handle that
        // save's result broadcast.
        if(downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            saving = false;
            // Resetting savingName before saveCache below keeps a save of the same name that is
            // still in flight from blocking the final save.
            savingName = "";

        }//previously registered
        if(loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingName = "";

        }//previously registered
        // Does nothing when no cache file was ever loaded, because loadedName is still empty.
        saveCache(loadedName);
        if (cache != null)
        {
            // Detaches the listener before the reference is dropped; after this the forwarding
            // methods return their defaults.
            cache.addListener(null);
        }
        cache = null;
    }//onDestroy

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        // START only makes sure the service is running. SAVE_CACHE and LOAD_CACHE fall back to a
        // fixed file name when none is given.
        if ("net.mivorio.dev285528.app313612.AudioCache.action.START".equals(action))
        {
            // nothing to do; the service only needs to be running
        } else {
            if ("net.mivorio.dev285528.app313612.AudioCache.action.SAVE_CACHE".equals(action))
            {
                String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
                if (filename == null || filename.length() == 0)
                {
                    filename = "net.mivorio.dev285528.app313612_cache.dat";
                }
                saveCache(filename);
            } else {
                if ("net.mivorio.dev285528.app313612.AudioCache.action.LOAD_CACHE".equals(action))
                {
                    String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
                    if (filename == null || filename.length() == 0)
                    {
                        filename = "net.mivorio.dev285528.app313612_cache.dat";
                    }
                    loadCache(filename);
                } else {
                    if ("net.mivorio.dev285528.app313612.AudioCache.action.SET_ITEM".equals(action))
                    {
                        // nothing to do
                    } else {
                    if ("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD".equals(action))
                    {
                        String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
                        boolean overwrite = intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.OVERWRITE", false);
                        boolean autoplay = intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                        // The boolean result is dropped, so a rejected request produces no
                        // broadcast.
                        download(uri, overwrite, autoplay);
                    } else {
                    if ("net.mivorio.dev285528.app313612.AudioCache.action.DELETE".equals(action))
                    {
                        String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
                        delete(uri);
                    }}}}}
        }
        // START_NOT_STICKY means the system does not recreate this service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }//onStartCommand

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }//onUnbind

}
