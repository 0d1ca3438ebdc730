/*
 * Runs the RSS reader screen Rss52444 and RssService against a local HttpServer that takes over
 * FeedHost's port. The server answers each path from the served map, else from a file under
 * stubs/feeds, gzips bodies under /gz/, and can be held on a latch to keep a download in progress.
 * Each finished download is seen as a FEED_PROCESSED broadcast; download waits for one more than
 * it has already counted, so a test must call it once per download it starts, in order. fetch
 * stores a feed into a channel and returns its rows as
 * title|link|description|author|pubdate|image_url strings.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

/** The RSS reader: what it does through Rss52444, and the feed parser's rules through RssService. */
@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {
    /**
     * One RSS item with content:encoded, dc:creator, an image enclosure and a media thumbnail, and
     * one with a plain author and an audio enclosure.
     */
    private static final String RSS = "<rss version=\"2.0\"><channel><title>T</title>"
            + "<item><title>A</title><link>http://a</link><description>short</description>"
            + "<content:encoded><![CDATA[<p>long</p>]]></content:encoded><dc:creator>Ann</dc:creator>"
            + "<pubDate>Mon, 07 Dec 2026 09:00:00 +0000</pubDate><enclosure url=\"http://a.png\" type=\"image/png\"/>"
            + "<media:thumbnail url=\"http://m.png\"/></item>"
            + "<item><title>B</title><link>http://b</link><description>b</description><author>bob@x</author>"
            + "<enclosure url=\"http://b.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";
    /**
     * Expected rows: A takes content:encoded over description, dc:creator as author, and the image
     * enclosure rather than the thumbnail; B keeps its description, has no date, and its audio
     * enclosure gives no image, so both fields are empty strings (a null would show as "null" in
     * the joined row).
     */
    private static final List<String> RSS_ROWS = Arrays.asList(
            "A|http://a|<p>long</p>|Ann|Mon, 07 Dec 2026 09:00:00 +0000|http://a.png", "B|http://b|b|bob@x||");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bodies placed by fetch; a path found here wins over a stub file of the same name.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Set on the test thread and read on the server's thread, hence volatile; while set, every
     * request waits until the latch is counted down.
     */
    private volatile CountDownLatch hold;
    /**
     * Number of FEED_PROCESSED broadcasts already waited for in this test.
     */
    private int downloads;
    private HttpServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        FeedHost.stop(); // this test's server takes the feed host's port, serving stubs/feeds and the samples
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and serves the response anyway.
                Thread.currentThread().interrupt();
            }
            byte[] body = served.containsKey(path) ? served.get(path) : Files.readAllBytes(Paths.get("stubs/feeds" + path));
            // Compression is applied after the body is chosen, so "/gz/rss.xml" serves the body
            // stored for that path, gzipped, with the matching header.
            if (path.startsWith("/gz/")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The exact length is known because the body is complete before the headers are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private int processed() {
        int n = 0;
        // The shadow keeps every broadcast sent during the test, so this counts all downloads
        // processed so far.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            n += sent.getAction().endsWith("FEED_PROCESSED") ? 1 : 0;
        }
        return n;
    }

    /** Runs the services until one more download is processed. */
    private void download() {
        // Waits up to 10 s for a new broadcast, then raises the count so the next call needs yet
        // another; idle runs pending main-thread work so the views reflect the download.
        assertTrue(host.waitFor(() -> processed() > downloads, 10000));
        downloads++;
        host.idle();
    }

    /** Serves body at path, has RssService download it into the channel, and returns the channel's rows. */
    private List<String> fetch(long channel, String path, String body) {
        served.put(path, body.getBytes(StandardCharsets.UTF_8));
        // Paths starting with "/" are served locally; any other string is passed on unchanged as
        // the URL, which is how the invalid addresses reach the service.
        app.startService(new Intent(app, RssService.class).putExtra("CHANNEL_ID", channel)
                .putExtra("URL", path.startsWith("/") ? "http://localhost:8089" + path : path));
        download();
        List<String> rows = new ArrayList<>();
        // Rows come back in whatever order queryItems returns them.
        try (Cursor c = FeedProvider.queryItems(app, channel)) {
            while (c.moveToNext()) {
                rows.add(String.join("|", c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("link")),
                        c.getString(c.getColumnIndex("description")), c.getString(c.getColumnIndex("author")),
                        c.getString(c.getColumnIndex("pubdate")), c.getString(c.getColumnIndex("image_url"))));
            }
        }
        return rows;
    }

    /** Rss52444 as the app opens it (the action bar's screen list), after its first download. */
    private ActivityController<Rss52444> open() {
        ActivityController<Rss52444> controller =
                Robolectric.buildActivity(Rss52444.class, ActionBarHelper.createIntent(app, Rss52444.class)).setup();
        download();
        return controller;
    }

    private static String title(ListView list, int position) {
        // The adapter's items are cursors positioned on the tapped row.
        Cursor c = (Cursor) list.getItemAtPosition(position);
        return c.getString(c.getColumnIndex("title"));
    }

    private static void touch(View view, int action, float y) {
        // The x coordinate is fixed; only y changes between events.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void openShowsStoredEntriesAtOnceThenTheDownloadedFeedWithThumbnails() {
        // Fills the screen's own channel with the two-item RSS before the activity opens, so
        // entries are already stored.
        fetch(FeedProvider.getChannelId(app, app.getString(R.string.Rss52444_rss_feed_url)), "/rss.xml", RSS);
        Rss52444 activity = Robolectric.buildActivity(Rss52444.class, ActionBarHelper.createIntent(app, Rss52444.class))
                .setup().get();
        ListView list = activity.getListView();
        // Before the screen's download finishes the list already shows the stored entries, the
        // first of them, A, at position 1.
        assertEquals(3, list.getCount());
        assertEquals("A", title(list, 1));

        download();
        // After the download the downloaded feed's entries are listed, the newest at position 1.
        assertEquals(6, list.getCount());
        assertEquals("New season starts next week", title(list, 1));
        assertEquals("The new season of all three podcasts starts next week.",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.description)).getText().toString());
        ImageView thumbnail = (ImageView) list.getChildAt(1).findViewById(R.id.thumbnail);
        // Thumbnails load in the background, so the test polls for the drawable for up to 5 s.
        assertTrue(host.waitFor(() -> thumbnail.getDrawable() != null, 5000));
    }

    @Test
    public void pullOrRefreshItemDownloadsAgainWithTheHeaderSpinningUntilProcessed() {
        Rss52444 activity = open().get();
        View pullList = activity.findViewById(R.id.pull_refresh_list);
        View progress = activity.findViewById(R.id.pull_progress);
        assertEquals(View.GONE, progress.getVisibility());

        // A drag from 10 to 400 pulls far enough that releasing starts a refresh, and the header
        // spinner shows until that download is processed.
        touch(pullList, MotionEvent.ACTION_DOWN, 10);
        touch(pullList, MotionEvent.ACTION_MOVE, 40);
        touch(pullList, MotionEvent.ACTION_MOVE, 400);
        touch(pullList, MotionEvent.ACTION_UP, 400);
        assertEquals(View.VISIBLE, progress.getVisibility());
        download();
        assertEquals(View.GONE, progress.getVisibility());

        // Holding the server keeps the menu-started download unfinished long enough to see the
        // spinner; countDown releases the request.
        hold = new CountDownLatch(1);
        Menu menu = new RoboMenu(activity);
        // Builds the options menu through the panel callbacks, as the window would, before
        // selecting refresh.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        assertTrue(host.waitFor(() -> progress.getVisibility() == View.VISIBLE, 5000));
        hold.countDown();
        download();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void tapOpensTheEntryInAPagerThatSwipesToItsNeighboursAndHandsLinksOn() {
        ListView list = open().get().getListView();
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        RSSClassicContentActivity content =
                Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
        // The tapped entry opens as the pager's current page, with a neighbour page before it.
        assertEquals(1, pager.getCurrentItem());
        View page = pager.getChildAt(1);
        assertEquals("Listen offline", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The date is shown relative to now, so the expected text is computed the same way.
        assertEquals(DateParser.formatRelative(DateParser.parse("Fri, 04 Dec 2026 16:30:00 +0000"), new java.util.Date()),
                ((TextView) page.findViewById(R.id.date)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.content);
        ShadowWebView shadowWeb = shadowOf(web);
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("<i>without a connection</i>"));

        // A tel: link is handed on as a dial intent.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100");
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        // A tapped anchor link is handed on as an intent carrying that address.
        shadowWeb.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://x/"));
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://x/");
        assertEquals("http://x/", shadowOf(app).getNextStartedActivity().getDataString());

        // After moving on and idling, the pager has built the pages on both sides of the new
        // current one.
        pager.setCurrentItem(2);
        host.idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertTrue(titles.containsAll(Arrays.asList("Listen offline", "Live show in the city hall", "Ringtones from the show")));
    }

    @Test
    public void longPressOpensTheEntryLink() {
        ListView list = open().get().getListView();
        // A long press takes the position from its argument, 3, and opens that entry's link.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 3, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8089/news/live-show.html", intent.getDataString());
    }

    @Test
    public void failedDownloadShowsItsMessage() {
        // With the server down the connection is refused and the toast shows that message.
        server.stop(0);
        Robolectric.buildActivity(Rss52444.class, ActionBarHelper.createIntent(app, Rss52444.class)).setup();
        download();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection refused"));
    }

    @Test
    public void listKeepsItsPositionAcrossRecreation() {
        ActivityController<Rss52444> controller = open();
        // Scrolls the list so a non-zero first position can be compared after recreation.
        controller.get().getListView().setSelection(4);
        host.idle();
        int first = controller.get().getListView().getFirstVisiblePosition();
        assertTrue(first > 0);
        controller.recreate();
        // The recreated activity starts another download, which is waited for before checking the
        // position.
        download();
        assertEquals(first, controller.get().getListView().getFirstVisiblePosition());
    }

    @Test
    public void rssEntriesTakeContentEncodedCreatorAndImageEnclosure() {
        assertEquals(RSS_ROWS, fetch(1, "/rss.xml", RSS));
    }

    @Test
    public void atomEntriesTakeAlternateLinkContentAndPublished() {
        String atom = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>F</title>"
                + "<entry><title>E1</title><link rel=\"self\" href=\"http://self\"/><link href=\"http://e1\"/>"
                + "<summary>s</summary><content>c</content><updated>2026-12-01T10:00:00Z</updated>"
                + "<published>2026-11-30T10:00:00Z</published><author><name>Eve</name></author></entry>"
                + "<entry><title>E2</title><link rel=\"alternate\" href=\"http://e2\"/><summary>s2</summary>"
                + "<updated>2026-12-02T10:00:00Z</updated></entry></feed>";
        assertEquals(Arrays.asList("E1|http://e1|c|Eve|2026-11-30T10:00:00Z|", "E2|http://e2|s2||2026-12-02T10:00:00Z|"),
                fetch(2, "/atom.xml", atom));
    }

    @Test
    public void rdfEntriesTakeDublinCoreDateAndCreator() {
        String rdf = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
                + "<channel><title>C</title><link>http://c</link></channel>"
                + "<item><title>R1</title><link>http://r1</link><description>d1</description>"
                + "<dc:date>2026-12-03T08:00:00+01:00</dc:date><dc:creator>Rob</dc:creator></item></rdf:RDF>";
        assertEquals(Arrays.asList("R1|http://r1|d1|Rob|2026-12-03T08:00:00+01:00|"), fetch(3, "/rdf.xml", rdf));
    }

    @Test
    public void malformedFeedShowsXmlErrorAndKeepsStoredEntries() {
        fetch(4, "/rss.xml", RSS);
        // The malformed body is rejected as a whole: the rows stored by the previous fetch stay
        // unchanged and an XML error toast is shown.
        assertEquals(RSS_ROWS, fetch(4, "/bad.xml", "<rss><channel><item><title>X</titl></item>"));
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gzipResponseIsUnpacked() {
        assertEquals(RSS_ROWS, fetch(5, "/gz/rss.xml", RSS));
    }

    @Test
    public void addressesThatCannotBeFetchedShowTheirMessages() {
        // A relative address, with no scheme or host, is reported as an invalid URL.
        fetch(6, "news.xml", "");
        assertEquals(app.getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
        // Names under the reserved .invalid domain never resolve, which gives the host-resolution
        // message.
        fetch(6, "http://nohost.invalid/news.xml", "");
        assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        RssService service = host.get(RssService.class); // the instance that the next start reaches
        app.startService(new Intent(app, RssService.class).putExtra("CHANNEL_ID", 6L)); // no URL extra
        download();
        assertEquals(app.getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
        // Reads the service's private mServiceLooper field by reflection to reach the worker
        // thread that its looper runs on.
        Thread worker = ((android.os.Looper) ReflectionHelpers.getField(service, "mServiceLooper")).getThread();
        assertTrue(host.waitFor(() -> !worker.isAlive(), 5000)); // the ended service quits its worker thread
    }
}
