/*
 * The capabilities that PlayerController.supports can be asked about; SEEK_TO is the only one.
 */
package net.mivorio.dev285528.app313612;

enum PlayerCapability {
    SEEK_TO
}
