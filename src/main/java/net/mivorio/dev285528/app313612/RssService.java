/*
 * Downloads one feed per intent on the IntentService worker thread, parses it into the content
 * store through a FeedContentHandler, and broadcasts a starting action and a processed action.
 * onHandleIntent reads the channel id, URL and flags from the extras and takes one of two paths.
 * The general path sniffs the first bytes to choose RDF, RSS and Atom bindings. The Flickr path
 * uses only a media-enabled RSS binding. Failures become messages posted to a Handler made in
 * onCreate on the main thread. The parser in use is kept in a static volatile field, so onDestroy,
 * which runs on another thread, can reach it.
 */
package net.mivorio.dev285528.app313612;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.a.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Downloads the contents of an RSS XML feed and processes it
 */
public class RssService extends IntentService {

    /**
     * Volatile because it is written on the worker thread and read in onDestroy; it is set just
     * before parsing and cleared at the end of onHandleIntent.
     */
    private static volatile a_2 currentParser = null;
    /**
     * Raised before a download and lowered after it; the processed broadcast is sent only when it
     * returns to zero.
     */
    private static int activeRequests = 0;
    /**
     * Stays -1 until an intent with extras arrives; a missing CHANNEL_ID extra reads as 0.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * Holds the handler weakly; the handler field below keeps a strong reference, so get() stays
     * non-null while the service lives.
     */
    private WeakReference handlerRef = null;
    private Handler handler;
    private FeedContentHandler feedWriter = null;
    private FeedBindingRegistry parserRegistry = new FeedBindingRegistry();

    public RssService() {
        super("RssService");
    }

    /**
     * Posts to the handler created in onCreate, which the handler field keeps from being collected.
     */
    private void postMessage(final String msg) {
        // Before onCreate has run, handlerRef is null and the message is dropped.
        if (handlerRef != null) {
            final Handler handler = (Handler) handlerRef.get();
            if (handler != null) {
                handler.post(new MessageRunnable(this, msg));
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so the handler is bound to the main thread's looper and
        // MessageRunnable runs there rather than on the worker thread.
        handlerRef = new WeakReference(handler = new Handler());
    }

    @Override
    public void onDestroy() {
        // Copied to a local first because the worker thread may clear the field between the null
        // check and the call.
        a_2 parser = currentParser;
        if (parser != null) {
            parser.a();
            currentParser = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // An intent without extras does nothing: no download and no broadcasts.
        Bundle bundle = intent.getExtras();
        feedUrl = "";
        boolean isUseMediaRSS;

        if (bundle != null) {
            channelId = bundle.getLong("CHANNEL_ID");
            // An absent "URL" extra gives "", which the download reports as an invalid address.
            feedUrl = bundle.getString("URL", "");
            isUseMediaRSS = bundle.getBoolean("MEDIA_SUPPORT");//Use the media RSS parser
            // Chooses between the Flickr path and the general path below; it defaults to false
            // when absent.
            final boolean isFlickrActivity = bundle.getBoolean("FLICKR_ACTIVITY", false);
            final boolean isYouTubeFeed = bundle.getBoolean("YOU_TUBE_FEED", false);
            if (isYouTubeFeed) {
                // Only the bindings lose media support; FeedContentHandler still gets true for
                // media because it is passed isUseMediaRSS or isYouTubeFeed.
                isUseMediaRSS = false;  // YouTube feeds are parsed without media RSS support
            }
            //Notify listeners that the feed download is starting
            Intent intentMsg = new Intent();
            // Sent before the download, and sent even when the URL later proves invalid.
            intentMsg.setAction("net.mivorio.dev285528.app313612.intent.action.FEED_STARTING");
            intentMsg.addCategory(Intent.CATEGORY_DEFAULT);
            intentMsg.putExtra("URL", feedUrl);
            intentMsg.putExtra("STARTING", true);
            sendBroadcast(intentMsg);
            
            activeRequests++;
            if (!isFlickrActivity) {
                //Standard RSS(ish) feed handling code (non Flickr)
                feedWriter = new FeedContentHandler(
                        getContentResolver(),
                        channelId,
                        (isUseMediaRSS || isYouTubeFeed),
                        (feedUrl != null) && !feedUrl.equals("") &&
                                feedUrl.contains("www.pinterest.com"));
                // Sets a process-wide system property; the same agent is also set on this client's
                // own parameters below.
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (net.mivorio.dev285528.app313612)");
                // Create a new HttpClient for the GET request
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams httpParams = httpclient.getParams();

                try {
                    // Prepare a request object
                    HttpGet httpget = new HttpGet(feedUrl);

                    // Open Connection
                    httpParams.setParameter("http.socket.timeout", new Integer(10000));
                    httpParams.setParameter("http.useragent", "Mozilla/5.0 (net.mivorio.dev285528.app313612)");
                    // Redirects are not followed, so a 3xx response body is handed to the parser
                    // as it is.
                    HttpClientParams.setRedirecting(httpParams, false); // Don't follow redirects

                    // Host, I/O, argument and state failures from here are caught by the outer
                    // handlers below.
                    HttpResponse httpresponse = httpclient.execute(httpget);
                    {
                        // The raw stream is closed in the finally block, whatever wrapping is
                        // added to it.
                        InputStream is = httpresponse.getEntity().getContent();
                        PushbackInputStream pis = null;

                        Header contentEncoding = httpresponse.getFirstHeader("Content-Encoding");

                        try {
                            // Decompresses only when the Content-Encoding header says gzip, in any
                            // letter case.
                            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                                is = new GZIPInputStream(is);
                            }
                            InputStream netstream = new FeedInputStream(is);
                            // The pushback buffer is 1024 bytes, the same as buf, so a full first
                            // read can be pushed back whole.
                            pis = new PushbackInputStream(netstream, 1024);
                            byte buf[] = new byte[1024];
                            // A single read may return fewer than 1024 bytes, or -1 at end of
                            // stream; only those bytes are searched, and the unfilled rest of buf
                            // stays zero.
                            final int iBytesRead = pis.read(buf);
                            String szFirstBit = new String(buf);

                            // For example, a start of "<?xml version=\"1.0\"?><rss
                            // version=\"2.0\">" sets only bRSS.
                            boolean bRDF = szFirstBit.contains("<rdf:RDF");
                            boolean bAtom = szFirstBit.contains("<feed");
                            boolean bRSS = szFirstBit.contains("<rss");
                            // Push back what was read
                            if (iBytesRead > 0) {
                                // Pushing the bytes back lets the parser see the stream from its
                                // first byte, as if nothing had been read.
                                pis.unread(buf, 0, iBytesRead);
                            }
                            // If no marker was seen, both the RSS and the Atom bindings are
                            // registered.
                            if (!bRDF && !bAtom && !bRSS) {
                                bRSS = bAtom = true;
                            }

                            // Bindings are added in the order RDF (two bindings), RSS, then Atom.
                            final ArrayList<com.a.a.a.b> bindings = new ArrayList<>();
                            if (bRDF) {
                                parserRegistry.addBinding(bindings, new RdfBinding(), isUseMediaRSS, isYouTubeFeed, true);
                                parserRegistry.addBinding(bindings, new RdfSecondaryBinding(), isUseMediaRSS, isYouTubeFeed, true);
                            }
                            if (bRSS) {
                                parserRegistry.addBinding(bindings, new RssBinding(isUseMediaRSS), isUseMediaRSS, isYouTubeFeed, true);
                            }
                            if (bAtom) {
                                parserRegistry.addBinding(bindings, new AtomBinding(), isUseMediaRSS, isYouTubeFeed, true);
                            }

                            a_2 parser =
                                    new a_2(bindings.toArray(new com.a.a.a.b[bindings.size()]));
                            // Published so that onDestroy can call a() on it while parsing is
                            // under way.
                            currentParser = parser;

                            // Blocks the worker thread until the parser returns or throws.
                            parser.a(pis, feedWriter);

                        }
                        catch (final com.a.a.d xe) {
                            // XML parse errors get their own message. Other failures while
                            // reading the feed report theirs in the next catch.
                            postMessage(getString(R.string.error_parsing_xml));
                        }
                        catch (final Exception ex) {
                            // Posts the exception's own message, which may be null.
                            postMessage(ex.getMessage());
                        } finally {
                            if (pis != null) {
                                // Closing the pushback stream, then the raw entity stream,
                                // releases both layers whether or not parsing failed.
                                pis.close();
                            }
                            is.close();
                        }
                    }
                }
                catch (final UnknownHostException uhe) {
                    // Must come before the IOException handler, because UnknownHostException is a
                    // subclass of it.
                    postMessage(getString(R.string.unable_to_resolve_host));

                }
                catch (final IOException ioe) {
                    postMessage(ioe.getMessage());

                }
                catch (final IllegalArgumentException iae) {
                    // HttpGet throws this for a URL string it cannot parse as a URI.
                    postMessage(iae.getMessage());

                } catch (final IllegalStateException ise) {
                    // Reported with the fixed invalid-URL message rather than the exception text.
                    postMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
            }

            else {
                //Flickr data handling code
                feedWriter =
                        new FeedContentHandler(getContentResolver(), channelId, true, false);
                // The Flickr path sets the agent only through this system property, not as a
                // client parameter.
                System.setProperty("httpclient.useragent", "net.mivorio.dev285528.app313612");
                // Create a new HttpClient for the GET request
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams httpParams = httpclient.getParams();

                try {
                    // Prepare a request object
                    HttpGet httpget = new HttpGet(feedUrl);

                    // Open Connection
                    httpParams.setParameter("http.socket.timeout", new Integer(10000));
                    HttpClientParams.setRedirecting(httpParams, false); // Don't follow redirects

                    HttpResponse httpresponse = httpclient.execute(httpget);
                    {
                        InputStream is = httpresponse.getEntity().getContent();
                        PushbackInputStream pis = null;

                        Header contentEncoding = httpresponse.getFirstHeader("Content-Encoding");

                        try {
                            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                                is = new GZIPInputStream(is);
                            }
                            // Unlike the general path, the stream is not wrapped in
                            // FeedInputStream and no format sniffing is done.
                            pis = new PushbackInputStream(is, 1024);

                            final ArrayList<com.a.a.a.b> bindings = new ArrayList<>();
                            // Only the RSS binding is used, with media support always on and the
                            // YouTube flag off.
                            parserRegistry.addBinding(bindings, new RssBinding(true), true, false, false);

                            final a_2 parser =
                                    new a_2(bindings.toArray(new com.a.a.a.b[bindings.size()]));
                            currentParser = parser;

                            parser.a(pis, feedWriter);

                        }
                        catch (final com.a.a.d xe) {
                            postMessage(getString(R.string.error_parsing_xml));
                        }
                        catch (final Exception ex) {
                            postMessage(ex.getMessage());
                        } finally {
                            if (pis != null) {
                                pis.close();
                            }
                            is.close();
                        }
                    }
                }
                catch (final UnknownHostException uhe) {
                    postMessage(getString(R.string.unable_to_resolve_host));

                }
                catch (final IOException ioe) {
                    postMessage(ioe.getMessage());

                }
                catch (final IllegalArgumentException iae) {
                    postMessage(iae.getMessage());

                } catch (final IllegalStateException ise) {
                    postMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
            }

            //Notify listeners that the feed download is complete
            activeRequests--;
            // Because the decrement runs after either path finishes, the processed broadcast
            // follows the download and its error messages.
            if (activeRequests == 0) {
                Intent doneMsg = new Intent();
                doneMsg.setAction("net.mivorio.dev285528.app313612.intent.action.FEED_PROCESSED");
                doneMsg.addCategory(Intent.CATEGORY_DEFAULT);
                doneMsg.putExtra("URL", feedUrl);
                doneMsg.putExtra("STARTING", false);
                sendBroadcast(doneMsg);
            }
            // Cleared so that onDestroy does not act on a parser that has already finished.
            if (currentParser != null) {
                currentParser = null;
            }
        }
    }
}
