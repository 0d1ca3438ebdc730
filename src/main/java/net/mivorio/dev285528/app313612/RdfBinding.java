/*
 * Maps parser callbacks for RSS 1.0 paths onto FeedContentHandler: an item start opens the current
 * entry, child ends fill its fields, and the item end closes it. Paths must match exactly, so
 * deeper elements are ignored.
 */
package net.mivorio.dev285528.app313612;

import org.xml.sax.Attributes;

/** Reads RSS 1.0 (RDF) entries, rdf:RDF/item: title, link and description. */
final class RdfBinding extends com.a.a.a.b {
    static final String ITEM = "rdf:RDF/item";

    @Override
    public void start(String path, Attributes attrs, Object target) {
        if (path.equals(ITEM)) {
            ((FeedContentHandler) target).startEntry();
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
        } else if (path.equals(ITEM + "/description") && handler.current.description.equals("")) {
            handler.current.description = text;
        }
    }
}
