/*
 * A plain mutable holder pairing a component name with a float weight.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;

/** One usage record that ResultSorter weighs: the activity chosen and its weight. */
final class ActivityUsage {
    ComponentName activity;
    float weight;
}
