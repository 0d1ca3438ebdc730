/*
 * Something whose pending work can be cancelled, optionally interrupting it.
 */
package net.mivorio.dev285528.app313612;

public interface Cancellable {
    boolean cancel(boolean interruptIfRunning);
}
