/*
 * Single-method callback interface; implementers supply onRefresh(), which takes and returns
 * nothing.
 */
package net.mivorio.dev285528.app313612;

public interface RefreshCallback {
    void onRefresh();
}
