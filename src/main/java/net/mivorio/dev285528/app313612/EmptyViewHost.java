/*
 * Lets a wrapper hand its own empty view to the list through applyEmptyView.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

/** A list whose own setEmptyView is reached only through this, so its wrapper can own the empty view. */
interface EmptyViewHost {
    void applyEmptyView(View emptyView);
}
