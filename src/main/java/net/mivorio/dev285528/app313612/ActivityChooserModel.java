package net.mivorio.dev285528.app313612;

/** The owner that ResultSorter and ResolveInfoWeight name; they read nothing from it. */
final class ActivityChooserModel {
}
