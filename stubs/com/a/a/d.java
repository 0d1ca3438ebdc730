/*
 * Stand-in for the obfuscated XML binding library com.a.a, which no registry serves: the error that its
 * parser raises when a document is not well-formed XML.
 */
package com.a.a;

public class d extends Exception {

    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
