/*
 * Stand-in for the obfuscated XML binding library com.a.a, which no registry serves: the parser. It reads
 * the document with the platform's SAX parser and calls every binding (com.a.a.a.b) at the start and end of
 * each element with the element's path, so the bindings fill their target.
 */
package com.a.a;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public final class a_2 {

    /** The factory of the parsers; namespace-unaware, so paths hold the qualified names as written. */
    public static final SAXParserFactory a = SAXParserFactory.newInstance();

    private final com.a.a.a.b[] bindings;
    private volatile boolean aborted;

    public a_2(com.a.a.a.b[] bindings) {
        this.bindings = bindings;
    }

    /** Parses the document, calling the bindings with target; ends quietly once a() is called. */
    public void a(InputStream in, final Object target) throws d, IOException {
        try {
            a.newSAXParser().parse(in, new DefaultHandler() {
                private final ArrayList<String> paths = new ArrayList<>();
                private final ArrayList<StringBuilder> texts = new ArrayList<>();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attrs)
                        throws SAXException {
                    stopIfAborted();
                    String path = paths.isEmpty() ? qName : paths.get(paths.size() - 1) + "/" + qName;
                    paths.add(path);
                    texts.add(new StringBuilder());
                    for (com.a.a.a.b binding : bindings) {
                        binding.start(path, attrs, target);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (!texts.isEmpty()) {
                        texts.get(texts.size() - 1).append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    stopIfAborted();
                    String path = paths.remove(paths.size() - 1);
                    String text = texts.remove(texts.size() - 1).toString().trim();
                    for (com.a.a.a.b binding : bindings) {
                        binding.end(path, text, target);
                    }
                }
            });
        } catch (Stopped e) {
            // aborted by a(): the parse ends quietly
        } catch (SAXException e) {
            throw new d(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new d(e.getMessage(), e);
        }
    }

    /** Stops a parse that is running on another thread. */
    public void a() {
        aborted = true;
    }

    private void stopIfAborted() throws Stopped {
        if (aborted) {
            throw new Stopped();
        }
    }

    private static final class Stopped extends SAXException {
    }
}
