/*
 * Subtype of Cancellable that declares no methods of its own.
 */
package net.mivorio.dev285528.app313612;

public interface CancellableTask extends Cancellable {
}
