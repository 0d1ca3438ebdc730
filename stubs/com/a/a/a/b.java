/*
 * Stand-in for the obfuscated XML binding library com.a.a, which no registry serves: a binding that the
 * parser (com.a.a.a_2) tells of every element. The path is the qualified names from the root joined with
 * "/" (rss/channel/item/title); the text is the element's own text, trimmed.
 */
package com.a.a.a;

import org.xml.sax.Attributes;

public abstract class b {

    public void start(String path, Attributes attrs, Object target) {
    }

    public void end(String path, String text, Object target) {
    }
}
