package net.mivorio.dev285528.app313612;

import java.util.List;

public interface ListsListener {
    /**
     * Receives the activities to order and the usage records that weigh them. Both are raw Lists.
     */
    void onListsChanged(List activities, List usageRecords);
}
