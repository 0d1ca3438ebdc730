package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
import java.util.zip.GZIPOutputStream;

/** The RSS reader: its jobs through Rss52444, and the feed parser's rules through RssService. */
@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {
    private static final String RSS = "<rss version=\"2.0\"><channel><title>T</title>"
            + "<item><title>A</title><link>http://a</link><description>short</description>"
            + "<content:encoded><![CDATA[<p>long</p>]]></content:encoded><dc:creator>Ann</dc:creator>"
            + "<pubDate>Mon, 07 Dec 2026 09:00:00 +0000</pubDate><enclosure url=\"http://a.png\" type=\"image/png\"/>"
            + "<media:thumbnail url=\"http://m.png\"/></item>"
            + "<item><title>B</title><link>http://b</link><description>b</description><author>bob@x</author>"
            + "<enclosure url=\"http://b.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";
    private static final List<String> RSS_ROWS = Arrays.asList(
            "A|http://a|<p>long</p>|Ann|Mon, 07 Dec 2026 09:00:00 +0000|http://a.png", "B|http://b|b|bob@x||");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = served.containsKey(path) ? served.get(path) : Files.readAllBytes(Paths.get("stubs/feeds" + path));
            if (path.startsWith("/gz/")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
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

    /** Serves body at path, has RssService download it into the channel, and returns the channel's rows. */
    private List<String> fetch(long channel, String path, String body) {
        served.put(path, body.getBytes(StandardCharsets.UTF_8));
        int sent = shadowOf(app).getBroadcastIntents().size();
        app.startService(new Intent(app, RssService.class).putExtra("CHANNEL_ID", channel)
                .putExtra("URL", "http://localhost:8089" + path));
        host.waitFor(() -> shadowOf(app).getBroadcastIntents().size() >= sent + 2, 10000);
        host.idle();
        List<String> rows = new ArrayList<>();
        try (Cursor c = FeedProvider.queryItems(app, channel)) {
            while (c.moveToNext()) {
                rows.add(String.join("|", c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("link")),
                        c.getString(c.getColumnIndex("description")), c.getString(c.getColumnIndex("author")),
                        c.getString(c.getColumnIndex("pubdate")), c.getString(c.getColumnIndex("image_url"))));
            }
        }
        return rows;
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
        assertEquals(RSS_ROWS, fetch(4, "/bad.xml", "<rss><channel><item><title>X</titl></item>"));
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gzipResponseIsUnpacked() {
        assertEquals(RSS_ROWS, fetch(5, "/gz/rss.xml", RSS));
    }
}
