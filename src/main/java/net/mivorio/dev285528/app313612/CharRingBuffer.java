/*
 * Circular buffer of chars whose capacity is a power of two, so indices wrap with a bitmask.
 * Adding at either end when full overwrites the char at the opposite end. endsWith compares the
 * newest chars with a sequence, and toString copies the contents out in order.
 */
package net.mivorio.dev285528.app313612;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] elements;
    int count;
    int head;
    /**
     * Always capacity minus one; index & mask wraps any index, negative ones included.
     */
    int mask;

    /**
     * Examples: space 5 → 4 → smeared to 7 → capacity 8; space 8 stays 8 because of the minus one;
     * space 100 → 128; anything below 4 → 4.
     */
    public CharRingBuffer(int space) {
        int initialCapacity = 4;
        // Round the capacity up to the next power of two
        if (space >= 4) {
            initialCapacity = space - 1;
            int smeared1 = initialCapacity | initialCapacity >>> 1;
            int smeared2 = smeared1 | smeared1 >>> 2;
            int smeared4 = smeared2 | smeared2 >>> 4;
            int smeared8 = smeared4 | smeared4 >>> 8;
            initialCapacity = (smeared8 | smeared8 >>> 16) + 1;
        }
        elements = new char[initialCapacity];
        mask = elements.length - 1;
    }

    public final int size() {
        return count;
    }

    public final void addFirst(char e) {
        // Wraps below zero: with head 0 and mask 7, -1 & 7 = 7. When full, this overwrites the
        // last char and count stays the same.
        int i = (head - 1) & mask;
        head = i;
        elements[i] = e;
        if (count != elements.length) {
            count++;
        }
    }

    public final boolean endsWith(CharSequence seq) {
        boolean matches = false;
        if (count >= seq.length()) {
            int k = 0;
            int size = seq.length();
            // Example: capacity 8, head 6, count 5, sequence length 3 gives start (6 + 2) & 7 = 0,
            // so slots 0 to 2, the newest three chars, are compared.
            int start = (head + (count - seq.length())) & mask;
            while (k < size) {
                if (elements[(start + k) & mask] != seq.charAt(k)) {
                    // Stops at the first mismatch; a sequence longer than the contents is false,
                    // and an empty sequence is true.
                    return matches;
                }
                k++;
            }
            matches = true;
        }
        return matches;
    }

    public final boolean endsWith(char[] chars) {
        boolean matches = false;
        if (count >= chars.length) {
            int k = 0;
            int size = chars.length;
            int start = (head + (count - chars.length)) & mask;
            while (k < size) {
                if (elements[(start + k) & mask] != chars[k]) {
                    return matches;
                }
                k++;
            }
            matches = true;
        }
        return matches;
    }

    public final char removeFirst() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        char c = elements[head];
        head = (head + 1) & mask;
        count--;
        return c;
    }

    public final boolean addLast(char c) {
        elements[(head + count) & mask] = c;
        // When full, the new char took the oldest slot at head, so head moves forward one and
        // count stays at capacity.
        if (count == elements.length) {
            head = (head + 1) & mask;
        } else {
            count++;
        }
        return true;
    }

    public final char peekFirst() {
        // An empty buffer gives char 0, which cannot be told apart from a stored char 0.
        return count == 0 ? (char) 0 : elements[head];
    }

    public final char peekLast() {
        return count == 0 ? (char) 0 : elements[((head + count) - 1) & mask];
    }

    @Override
    public final String toString() {
        char[] clone = new char[count];
        if (count > 0) {
            int end = (head + count) & mask;
            // Example: capacity 8, head 6, count 5 gives end 3; the contents wrap, so two chars
            // are copied from slots 6 and 7, then three from slots 0 to 2.
            if (head < end) {
                System.arraycopy(elements, head, clone, 0, count);
            } else if (head == 0) {
                System.arraycopy(elements, 0, clone, 0, count);
            } else if (head >= end) {
                int n = elements.length - head;
                System.arraycopy(elements, head, clone, 0, n);
                System.arraycopy(elements, 0, clone, n, end);
            }
        }
        return new String(clone);
    }
}
