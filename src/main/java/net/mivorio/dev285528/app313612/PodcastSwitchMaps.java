/*
 * Maps the ordinal of each listed ErrorType and RepeatMode constant to a case number from 1 to 3,
 * and ordinals not listed stay 0. Each assignment sits in its own try, so a constant missing from
 * the enum at run time, which raises NoSuchFieldError, skips only that entry and the class still
 * loads.
 */
package net.mivorio.dev285528.app313612;

/**
 * Ordinal lookup tables used when switching over enum values.
 */
final class PodcastSwitchMaps {
    static final int[] playlistErrorMap = new int[ErrorType.values().length];
    static final int[] repeatModeMap;

    static {
        try {
            playlistErrorMap[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
