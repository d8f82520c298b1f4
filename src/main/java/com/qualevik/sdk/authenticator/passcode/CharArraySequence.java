/*
 * Exposes a range of a char array as a read-only CharSequence. It keeps a reference to the array
 * instead of copying it, so later writes to the array show through the view and through any
 * sub-sequence made from it.
 */
package com.qualevik.sdk.authenticator.passcode;

/*
 * Read-only CharSequence view over a range of a char array.
 */
public class CharArraySequence implements CharSequence {

    private final char[] chars;
    private final int start;
    private final int end;

    public CharArraySequence(char[] chars) {
        this(chars, 0, chars.length);
    }

    public CharArraySequence(char[] chars, int start, int end) {
        if (end < start) {
            throw new IndexOutOfBoundsException("End " + end + " is less than start " + start);
        }

        // start may equal the length only for an empty range, as in an empty array.
        if (start < 0 || start > chars.length) {
            throw new IndexOutOfBoundsException("Start " + start + " is out of bounds.");
        }

        if (end < 0 || end > chars.length) {
            throw new IndexOutOfBoundsException("End " + end + " is out of bounds.");
        }

        this.chars = chars;
        this.start = start;
        this.end = end;
    }

    @Override
    public char charAt(int index) {
        if (index < 0 || index >= length()) {
            throw new IndexOutOfBoundsException("Index " + index + " is out of bounds.");
        }
        // Indexes are relative to the view, so the range offset is added. With start 3, index 0
        // reads chars[3].
        return chars[index+start];
    }

    @Override
    public int length() {
        return end - start;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // The arguments are relative to this view and are shifted by its start. The result shares
        // the same array, and the new constructor checks the shifted bounds against the whole
        // array.
        return new CharArraySequence(chars, this.start+start, this.start+end);
    }

    @Override
    public String toString() {
        // Only the viewed range is copied into the String.
        return new String(chars, start, length());
    }
}
