package com.brirono.app;

import java.util.Arrays;

/**
 * Writes one JSON value into a string, token by token. A name followed by a null value is left
 * out, so null fields don't appear in the output. Characters that mean something in HTML or in a
 * URL query (< > & = ') are written as \\u escapes.
 */
public class JsonWriter {
    private static final int EMPTY_ARRAY = 1;
    private static final int NONEMPTY_ARRAY = 2;
    private static final int EMPTY_OBJECT = 3;
    private static final int DANGLING_NAME = 4;
    private static final int NONEMPTY_OBJECT = 5;
    private static final int EMPTY_DOCUMENT = 6;
    private static final int NONEMPTY_DOCUMENT = 7;

    private static final String[] REPLACEMENT_CHARS = new String[128];

    static {
        for (int i = 0; i < 0x20; i++) {
            REPLACEMENT_CHARS[i] = String.format("\\u%04x", i);
        }
        REPLACEMENT_CHARS['"'] = "\\\"";
        REPLACEMENT_CHARS['\\'] = "\\\\";
        REPLACEMENT_CHARS['\t'] = "\\t";
        REPLACEMENT_CHARS['\b'] = "\\b";
        REPLACEMENT_CHARS['\n'] = "\\n";
        REPLACEMENT_CHARS['\r'] = "\\r";
        REPLACEMENT_CHARS['\f'] = "\\f";
        REPLACEMENT_CHARS['<'] = "\\u003c";
        REPLACEMENT_CHARS['>'] = "\\u003e";
        REPLACEMENT_CHARS['&'] = "\\u0026";
        REPLACEMENT_CHARS['='] = "\\u003d";
        REPLACEMENT_CHARS['\''] = "\\u0027";
    }

    private final StringBuilder out = new StringBuilder();
    private int[] stack = new int[32];
    private int stackSize;
    private String deferredName;

    public JsonWriter() {
        stack[stackSize++] = EMPTY_DOCUMENT;
    }

    public JsonWriter beginArray() {
        writeDeferredName();
        return open(EMPTY_ARRAY, '[');
    }

    public JsonWriter endArray() {
        return close(EMPTY_ARRAY, NONEMPTY_ARRAY, ']');
    }

    public JsonWriter beginObject() {
        writeDeferredName();
        return open(EMPTY_OBJECT, '{');
    }

    public JsonWriter endObject() {
        return close(EMPTY_OBJECT, NONEMPTY_OBJECT, '}');
    }

    public JsonWriter name(String name) {
        Preconditions.requireNonNull(name);
        if (deferredName != null) {
            throw new IllegalStateException("Name already given: " + deferredName);
        }
        int scope = stack[stackSize - 1];
        if (scope != EMPTY_OBJECT && scope != NONEMPTY_OBJECT) {
            throw new IllegalStateException("A name outside an object");
        }
        deferredName = name;
        return this;
    }

    public JsonWriter value(String value) {
        if (value == null) {
            return nullValue();
        }
        writeDeferredName();
        beforeValue();
        string(out, value);
        return this;
    }

    public JsonWriter value(boolean value) {
        writeDeferredName();
        beforeValue();
        out.append(value ? "true" : "false");
        return this;
    }

    public JsonWriter value(Number value) {
        if (value == null) {
            return nullValue();
        }
        String text = value.toString();
        if (text.equals("NaN") || text.equals("Infinity") || text.equals("-Infinity")) {
            throw new IllegalArgumentException("JSON forbids NaN and infinities: " + text);
        }
        writeDeferredName();
        beforeValue();
        out.append(text);
        return this;
    }

    public JsonWriter nullValue() {
        if (deferredName != null) {
            // The name goes too: null members are left out.
            deferredName = null;
            return this;
        }
        beforeValue();
        out.append("null");
        return this;
    }

    @Override
    public String toString() {
        return out.toString();
    }

    /**
     * Appends value as a quoted JSON string.
     */
    static void string(StringBuilder out, String value) {
        out.append('"');
        int last = 0;
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            String replacement;
            if (c < 128) {
                replacement = REPLACEMENT_CHARS[c];
                if (replacement == null) {
                    continue;
                }
            } else if (c == '\u2028') {
                replacement = "\\u2028";
            } else if (c == '\u2029') {
                replacement = "\\u2029";
            } else {
                continue;
            }
            out.append(value, last, i).append(replacement);
            last = i + 1;
        }
        out.append(value, last, length).append('"');
    }

    private void writeDeferredName() {
        if (deferredName != null) {
            int scope = stack[stackSize - 1];
            if (scope == NONEMPTY_OBJECT) {
                out.append(',');
            }
            stack[stackSize - 1] = DANGLING_NAME;
            string(out, deferredName);
            deferredName = null;
        }
    }

    private void beforeValue() {
        switch (stack[stackSize - 1]) {
            case EMPTY_DOCUMENT:
                stack[stackSize - 1] = NONEMPTY_DOCUMENT;
                break;
            case EMPTY_ARRAY:
                stack[stackSize - 1] = NONEMPTY_ARRAY;
                break;
            case NONEMPTY_ARRAY:
                out.append(',');
                break;
            case DANGLING_NAME:
                out.append(':');
                stack[stackSize - 1] = NONEMPTY_OBJECT;
                break;
            case NONEMPTY_DOCUMENT:
                throw new IllegalStateException("JSON must have only one top-level value.");
            default:
                throw new IllegalStateException("A value inside an object needs a name first");
        }
    }

    private JsonWriter open(int empty, char openBracket) {
        beforeValue();
        if (stackSize == stack.length) {
            stack = Arrays.copyOf(stack, stackSize * 2);
        }
        stack[stackSize++] = empty;
        out.append(openBracket);
        return this;
    }

    private JsonWriter close(int empty, int nonempty, char closeBracket) {
        int scope = stack[stackSize - 1];
        if (scope != nonempty && scope != empty) {
            throw new IllegalStateException("Nesting problem.");
        }
        if (deferredName != null) {
            throw new IllegalStateException("Dangling name: " + deferredName);
        }
        stackSize--;
        out.append(closeBracket);
        return this;
    }
}
