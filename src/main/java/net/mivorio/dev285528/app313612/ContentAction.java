/*
 * Defines three constants: show RSS content, or open a link in-app or in a browser.
 */
package net.mivorio.dev285528.app313612;

public enum ContentAction {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
