/*
 * Holds the child views of one playlist row so recycled rows skip repeated lookups.
 */
package net.mivorio.dev285528.app313612;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView dateView;
    TextView descriptionView;
    ImageView playMarker;
    TextView statusView;
    TextView titleView;
}
