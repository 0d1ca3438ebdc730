package net.mivorio.dev285528.app313612;

import java.util.List;

public interface ListsListener {
    /**
     * Receives the current lists and the deleted ones. Both are raw Lists.
     */
    void onListsChanged(List lists, List deleted);
}
