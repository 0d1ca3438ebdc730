/*
 * Turns RSS 2.0 parse events into FeedContentHandler entries. The item start and end bracket an
 * entry, start callbacks take image addresses from attributes, and end callbacks copy element text
 * into the current entry. media decides whether Media RSS elements count.
 */
package net.mivorio.dev285528.app313612;

import org.xml.sax.Attributes;

/**
 * Reads RSS 2.0 entries (rss/channel/item): title, link, description (content:encoded replaces it), pubDate,
 * author or dc:creator, an image enclosure, and with media on the Media RSS thumbnail.
 */
final class RssBinding extends com.a.a.a.b {
    private static final String ITEM = "rss/channel/item";
    private final boolean media;

    RssBinding(boolean media) {
        this.media = media;
    }

    @Override
    public void start(String path, Attributes attrs, Object target) {
        FeedContentHandler handler = (FeedContentHandler) target;
        // Read for every element, but used only for elements under an item that carry a url
        // attribute.
        String url = attrs.getValue("url");
        if (path.equals(ITEM)) {
            handler.startEntry();
        } else if (url != null && path.startsWith(ITEM + "/")) {
            String type = attrs.getValue("type");
            // An element counts as an image if its type starts with image/ (for example
            // image/jpeg) or its medium attribute is image.
            boolean image = type != null && type.startsWith("image/") || "image".equals(attrs.getValue("medium"));
            // An image enclosure or a media:thumbnail always overwrites, so the last one wins; an
            // image media:content only fills an empty imageUrl.
            if (path.equals(ITEM + "/enclosure") && image
                    || media && path.endsWith("/media:thumbnail")
                    || media && path.endsWith("/media:content") && image && handler.current.imageUrl.equals("")) {
                handler.current.imageUrl = url;
            }
        }
    }

    @Override
    public void end(String path, String text, Object target) {
        FeedContentHandler handler = (FeedContentHandler) target;
        if (path.equals(ITEM)) {
            handler.endEntry();
        } else if (path.equals(ITEM + "/title")) {
            handler.current.title = text;
        } else if (path.equals(ITEM + "/link")) {
            handler.current.link = text;
        } else if (path.equals(ITEM + "/description") && handler.current.description.equals("")
                || path.equals(ITEM + "/content:encoded")) {
            handler.current.description = text;
        } else if (path.equals(ITEM + "/pubDate")) {
            handler.current.pubDate = text;
        } else if (path.equals(ITEM + "/author") || path.equals(ITEM + "/dc:creator")) {
            handler.current.author = text;
        }
    }
}
