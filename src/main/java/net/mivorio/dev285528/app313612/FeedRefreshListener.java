/*
 * Turns each pull-to-refresh gesture into a call to refreshFeed on the activity it was built with.
 */
package net.mivorio.dev285528.app313612;

/** Downloads the feed again when the list is pulled down. */
final class FeedRefreshListener implements RefreshCallback {
    private final RSSActivityBase activity;

    FeedRefreshListener(RSSActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshFeed();
    }
}
