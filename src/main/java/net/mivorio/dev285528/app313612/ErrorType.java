/*
 * Because values are stored by name, a renamed constant no longer matches values stored under its
 * old name.
 */
package net.mivorio.dev285528.app313612;

/** A playlist manager's status, stored by name. */
enum ErrorType {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
