/*
 * Maps Atom element paths onto the entry a FeedContentHandler is building: the opening entry
 * element starts one, attributes fill the link and thumbnail as elements open, element text fills
 * the other fields as they close, and the closing entry element ends it. Paths are slash-joined
 * from the root, so only elements directly under feed/entry or the named nested paths match.
 */
package net.mivorio.dev285528.app313612;

import org.xml.sax.Attributes;

/**
 * Reads Atom entries (feed/entry): title, the alternate link, summary (content replaces it), published
 * or else updated, author/name, and for media feeds (YouTube) the media:group thumbnail.
 */
final class AtomBinding extends com.a.a.a.b {
    private static final String ENTRY = "feed/entry";

    @Override
    public void start(String path, Attributes attrs, Object target) {
        FeedContentHandler handler = (FeedContentHandler) target;
        if (path.equals(ENTRY)) {
            handler.startEntry();
        } else if (path.equals(ENTRY + "/link") && attrs.getValue("href") != null) {
            String rel = attrs.getValue("rel");
            // A link without rel counts as alternate; a later alternate link replaces an earlier
            // one.
            if (rel == null || rel.equals("alternate")) {
                handler.current.link = attrs.getValue("href");
            }
        } else if (handler.media && path.equals(ENTRY + "/media:group/media:thumbnail")
                && attrs.getValue("url") != null && handler.current.imageUrl.equals("")) {
            handler.current.imageUrl = attrs.getValue("url");
        }
    }

    @Override
    public void end(String path, String text, Object target) {
        FeedContentHandler handler = (FeedContentHandler) target;
        if (path.equals(ENTRY)) {
            handler.endEntry();
        } else if (path.equals(ENTRY + "/title")) {
            handler.current.title = text;
        } else if (path.equals(ENTRY + "/summary") && handler.current.description.equals("")
                || path.equals(ENTRY + "/content")) {
            // By operator precedence, content always sets the description while summary fills only
            // an empty one.
            handler.current.description = text;
        } else if (path.equals(ENTRY + "/published")
                || path.equals(ENTRY + "/updated") && handler.current.pubDate.equals("")) {
            // published always sets the date; updated sets it only while none is set yet.
            handler.current.pubDate = text;
        } else if (path.equals(ENTRY + "/author/name")) {
            handler.current.author = text;
        }
    }
}
