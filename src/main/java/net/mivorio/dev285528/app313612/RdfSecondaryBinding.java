/*
 * Handles only end callbacks for module fields under rdf:RDF/item and writes them into the
 * handler's current entry. It relies on RdfBinding's start callback to have opened that entry.
 */
package net.mivorio.dev285528.app313612;

/** Reads the RSS 1.0 module fields of an RDF entry: dc:date, dc:creator, content:encoded (replaces description). */
final class RdfSecondaryBinding extends com.a.a.a.b {

    @Override
    public void end(String path, String text, Object target) {
        FeedContentHandler handler = (FeedContentHandler) target;
        if (path.equals(RdfBinding.ITEM + "/dc:date")) {
            handler.current.pubDate = text;
        } else if (path.equals(RdfBinding.ITEM + "/dc:creator")) {
            handler.current.author = text;
        } else if (path.equals(RdfBinding.ITEM + "/content:encoded")) {
            // Always overwrites, so the full content wins whether it comes before or after the
            // description.
            handler.current.description = text;
        }
    }
}
