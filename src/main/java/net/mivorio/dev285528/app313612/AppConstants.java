/*
 * Declares a final class with an empty body; it defines no members.
 */
package net.mivorio.dev285528.app313612;

public final class AppConstants {
}
