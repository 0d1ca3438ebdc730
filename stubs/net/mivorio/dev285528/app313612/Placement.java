package net.mivorio.dev285528.app313612;

/** Stand-in for the ad banner's placement in a layout (see LifecycleHelper); the app shows no banner. */
public enum Placement {
    NONE
}
