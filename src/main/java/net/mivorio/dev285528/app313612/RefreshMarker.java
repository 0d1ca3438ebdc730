/*
 * Marker interface: it declares no methods, so implementing it adds only a type.
 */
package net.mivorio.dev285528.app313612;

public interface RefreshMarker {
}
