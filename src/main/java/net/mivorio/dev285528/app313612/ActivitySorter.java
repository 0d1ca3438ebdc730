/*
 * A single-method contract for ordering activities by usage records; nothing is returned.
 */
package net.mivorio.dev285528.app313612;

import java.util.List;

public interface ActivitySorter {
    /**
     * Orders the activities by the usage records that weigh them. Both are raw Lists.
     */
    void sort(List activities, List usageRecords);
}
