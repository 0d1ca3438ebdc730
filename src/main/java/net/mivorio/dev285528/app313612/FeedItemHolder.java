/*
 * Mutable record of one feed item: a position and six strings, plus a fixed FeedContentHandler
 * owner.
 */
package net.mivorio.dev285528.app313612;

final class FeedItemHolder {
	int position;
	String title;
	String link;
	String description;
	String author;
	String pubDate;
	String imageUrl;
	final FeedContentHandler owner;

	FeedItemHolder(FeedContentHandler feedState) {
		owner = feedState;
		// Strings start empty rather than null until reassigned.
		title = "";
		link = "";
		description = "";
		author = "";
		pubDate = "";
		imageUrl = "";
		position = 0;
	}
}
