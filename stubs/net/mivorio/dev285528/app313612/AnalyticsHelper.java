package net.mivorio.dev285528.app313612;

/** Stand-in for the analytics service: a shared instance that records and sends nothing. */
public final class AnalyticsHelper {

    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    private AnalyticsHelper() {
    }

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }
}
