/*
 * Tokenizes one JSON text lazily: peek works out the next token from the scope on top of a stack
 * and caches it in peeked, and each next, begin or end method checks that token, consumes its text
 * and clears the cache so the following peek moves on. The scope stack records whether the reader
 * is in an array, in an object before or after a name, or at document level, which is how commas,
 * colons and the single top-level value are enforced. For strings and names peek already steps
 * past the opening quote; for numbers, booleans and null it leaves pos on the first character for
 * the matching method to read. Callers must walk the structure in order, ending each array or
 * object they begin so its scope is popped.
 */
package com.brirono.app;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Reads one JSON text (RFC 8259) token by token. Any top-level value is accepted. Numbers may be
 * read as strings and strings holding numbers as numbers, since the server writes either.
 * Malformed input is reported as a {@link JsonParseException}.
 */
public class JsonReader {
    /**
     * Scope values kept on the stack; the top entry tells peek what may come next.
     */
    private static final int EMPTY_ARRAY = 1;
    private static final int NONEMPTY_ARRAY = 2;
    private static final int EMPTY_OBJECT = 3;
    private static final int DANGLING_NAME = 4;
    private static final int NONEMPTY_OBJECT = 5;
    private static final int EMPTY_DOCUMENT = 6;
    private static final int NONEMPTY_DOCUMENT = 7;

    /**
     * Number grammar of RFC 8259: no leading zeros, no plus sign in front, and digits required
     * after a dot and in an exponent.
     */
    private static final Pattern NUMBER_PATTERN =
            Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

    private final String in;
    private int pos;
    /**
     * Starts with room for 32 nested scopes and grows in push; the bottom entry is the document
     * scope.
     */
    private int[] stack = new int[32];
    private int stackSize;
    /** The token the reader stands at, or null when it has not been looked at yet. */
    private JsonToken peeked;

    public JsonReader(String in) {
        this.in = in;
        stack[stackSize++] = EMPTY_DOCUMENT;
        // A leading byte order mark is not part of the text.
        if (in.length() > 0 && in.charAt(0) == '\ufeff') {
            pos = 1;
        }
    }

    public JsonToken peek() {
        if (peeked != null) {
            return peeked;
        }
        int scope = stack[stackSize - 1];
        // The first peek in an array moves it to NONEMPTY_ARRAY whatever it finds, so from the
        // second element on a comma is required.
        if (scope == EMPTY_ARRAY) {
            stack[stackSize - 1] = NONEMPTY_ARRAY;
            if (skipWhitespace() == ']') {
                pos++;
                return peeked = JsonToken.END_ARRAY;
            }
        } else if (scope == NONEMPTY_ARRAY) {
            int c = skipWhitespace();
            if (c == ']') {
                pos++;
                return peeked = JsonToken.END_ARRAY;
            }
            if (c != ',') {
                throw syntaxError("Unterminated array");
            }
            // After the comma control falls through to read a value, so a trailing comma as in
            // [1,] fails below with Unexpected character ']'.
            pos++;
        } else if (scope == EMPTY_OBJECT || scope == NONEMPTY_OBJECT) {
            // Set before the name is consumed, so the peek after nextName demands the colon.
            stack[stackSize - 1] = DANGLING_NAME;
            int c = skipWhitespace();
            if (c == '}') {
                pos++;
                return peeked = JsonToken.END_OBJECT;
            }
            // Only a member after the first needs a comma; {,} fails with Expected a name, and so
            // does the trailing comma in {"a":1,}.
            if (scope == NONEMPTY_OBJECT) {
                if (c != ',') {
                    throw syntaxError("Unterminated object");
                }
                pos++;
                c = skipWhitespace();
            }
            if (c != '"') {
                throw syntaxError("Expected a name");
            }
            pos++;
            return peeked = JsonToken.NAME;
        } else if (scope == DANGLING_NAME) {
            // Once the colon is passed the object counts as nonempty, so the next member must
            // follow a comma.
            stack[stackSize - 1] = NONEMPTY_OBJECT;
            if (skipWhitespace() != ':') {
                throw syntaxError("Expected ':'");
            }
            pos++;
        } else if (scope == EMPTY_DOCUMENT) {
            // The first peek at document level reads the one top-level value; every later peek
            // lands in NONEMPTY_DOCUMENT.
            stack[stackSize - 1] = NONEMPTY_DOCUMENT;
        } else if (scope == NONEMPTY_DOCUMENT) {
            // Only whitespace may follow the top-level value; anything else throws rather than
            // yielding a token.
            if (skipWhitespace() == -1) {
                return peeked = JsonToken.END_DOCUMENT;
            }
            throw syntaxError("Text after the end of the JSON value");
        }

        int c = skipWhitespace();
        switch (c) {
            case '{':
                pos++;
                return peeked = JsonToken.BEGIN_OBJECT;
            case '[':
                pos++;
                return peeked = JsonToken.BEGIN_ARRAY;
            case '"':
                pos++;
                return peeked = JsonToken.STRING;
            // peek has seen only the first character here; nextBoolean, nextNull and
            // readNumberLiteral check the full spelling.
            case 't':
            case 'f':
                return peeked = JsonToken.BOOLEAN;
            case 'n':
                return peeked = JsonToken.NULL;
            case -1:
                // Text that is empty, only whitespace, or cut off where a value should start ends
                // up here.
                throw syntaxError("End of input");
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return peeked = JsonToken.NUMBER;
                }
                throw syntaxError("Unexpected character '" + (char) c + "'");
        }
    }

    /**
     * False at the end of the current array or object and at the end of the document.
     */
    public boolean hasNext() {
        JsonToken p = peek();
        return p != JsonToken.END_OBJECT && p != JsonToken.END_ARRAY && p != JsonToken.END_DOCUMENT;
    }

    public void beginArray() {
        expect(JsonToken.BEGIN_ARRAY);
        push(EMPTY_ARRAY);
        peeked = null;
    }

    public void endArray() {
        expect(JsonToken.END_ARRAY);
        // expect has already checked that peek saw ']' in an array scope, so the pop removes that
        // array's entry.
        stackSize--;
        peeked = null;
    }

    public void beginObject() {
        expect(JsonToken.BEGIN_OBJECT);
        push(EMPTY_OBJECT);
        peeked = null;
    }

    public void endObject() {
        expect(JsonToken.END_OBJECT);
        stackSize--;
        peeked = null;
    }

    public String nextName() {
        expect(JsonToken.NAME);
        String name = readQuoted();
        peeked = null;
        return name;
    }

    /**
     * Reads a string, or the text of a number as it stands in the input.
     */
    public String nextString() {
        // A NUMBER token yields the literal as written, e.g. -1.5e3 comes back as "-1.5e3",
        // checked against the grammar but not parsed.
        JsonToken p = peek();
        String result;
        if (p == JsonToken.STRING) {
            result = readQuoted();
        } else if (p == JsonToken.NUMBER) {
            result = readNumberLiteral();
        } else {
            throw unexpected("a string");
        }
        peeked = null;
        return result;
    }

    public boolean nextBoolean() {
        expect(JsonToken.BOOLEAN);
        boolean result;
        // peek saw only the first letter, so the full word is checked here; "tru" or "fals" fail.
        if (in.startsWith("true", pos)) {
            pos += 4;
            result = true;
        } else if (in.startsWith("false", pos)) {
            pos += 5;
            result = false;
        } else {
            throw syntaxError("Expected true or false");
        }
        peeked = null;
        return result;
    }

    public void nextNull() {
        expect(JsonToken.NULL);
        if (!in.startsWith("null", pos)) {
            throw syntaxError("Expected null");
        }
        pos += 4;
        peeked = null;
    }

    /**
     * Reads a number, or a string holding one ("0" reads as 0).
     */
    public double nextDouble() {
        // A STRING token is accepted as well, so the string "0" reads as 0.0, and text that is no
        // number makes Double.parseDouble throw NumberFormatException out of this method.
        String text = nextNumberText("a double");
        double result = Double.parseDouble(text);
        // A string such as "NaN", or a literal too large such as 1e999 that parses to infinity, is
        // refused here.
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            throw new NumberFormatException("JSON forbids NaN and infinities: " + text);
        }
        return result;
    }

    public long nextLong() {
        String text = nextNumberText("a long");
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // "2.0" and "1e3" are whole numbers written another way.
            double asDouble = Double.parseDouble(text);
            // Example: "1e3" fails Long.parseLong, parses as 1000.0 and casts back to 1000, so it
            // is accepted; "2.5" casts to 2, which differs, so it throws.
            long result = (long) asDouble;
            if (result != asDouble) {
                throw new NumberFormatException("Expected a long but was " + text);
            }
            return result;
        }
    }

    public int nextInt() {
        String text = nextNumberText("an int");
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            double asDouble = Double.parseDouble(text);
            // The cast saturates, so "3000000000" becomes Integer.MAX_VALUE, compares unequal to
            // 3.0E9 and throws, while "2.0" becomes 2 and passes.
            int result = (int) asDouble;
            if (result != asDouble) {
                throw new NumberFormatException("Expected an int but was " + text);
            }
            return result;
        }
    }

    /**
     * Skips the next value, with all it holds.
     */
    public void skipValue() {
        // depth counts open arrays and objects; a scalar leaves it at 0 so one pass ends the loop,
        // while a container loops until its closing token brings depth back to 0.
        int depth = 0;
        do {
            switch (peek()) {
                case BEGIN_ARRAY:
                    beginArray();
                    depth++;
                    break;
                case BEGIN_OBJECT:
                    beginObject();
                    depth++;
                    break;
                case END_ARRAY:
                    endArray();
                    depth--;
                    break;
                case END_OBJECT:
                    endObject();
                    depth--;
                    break;
                case NAME:
                    nextName();
                    break;
                case STRING:
                case NUMBER:
                    nextString();
                    break;
                case BOOLEAN:
                    nextBoolean();
                    break;
                case NULL:
                    nextNull();
                    break;
                default:
                    // Only END_DOCUMENT can reach this branch.
                    throw syntaxError("End of input");
            }
        } while (depth > 0);
    }

    private String nextNumberText(String expected) {
        JsonToken p = peek();
        if (p != JsonToken.NUMBER && p != JsonToken.STRING) {
            throw unexpected(expected);
        }
        // Trimmed because Long.parseLong and Integer.parseInt reject the surrounding spaces a
        // quoted number like " 5 " may carry.
        return nextString().trim();
    }

    private void expect(JsonToken expected) {
        if (peek() != expected) {
            throw unexpected(expected.toString());
        }
    }

    private JsonParseException unexpected(String expected) {
        // peek returns the cached token here, so building the message consumes nothing.
        return new JsonParseException("Expected " + expected + " but was " + peek() + location());
    }

    private void push(int scope) {
        if (stackSize == stack.length) {
            // Doubling keeps growth cheap: the 33rd nested scope grows the stack to 64 entries.
            stack = Arrays.copyOf(stack, stackSize * 2);
        }
        stack[stackSize++] = scope;
    }

    /**
     * Moves past whitespace and returns the next character without consuming it, or -1 at the end.
     */
    private int skipWhitespace() {
        while (pos < in.length()) {
            char c = in.charAt(pos);
            // Only the four whitespace characters JSON allows are skipped.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return c;
            }
            pos++;
        }
        return -1;
    }

    private String readNumberLiteral() {
        int start = pos;
        // Greedy scan over every character that can occur in a number, then one regex check on the
        // whole run: "01" and "1-2" are taken whole and rejected, and pos goes back to the start
        // so the error points at the number.
        while (pos < in.length() && "0123456789+-.eE".indexOf(in.charAt(pos)) >= 0) {
            pos++;
        }
        String literal = in.substring(start, pos);
        if (!NUMBER_PATTERN.matcher(literal).matches()) {
            pos = start;
            throw syntaxError("Malformed number '" + literal + "'");
        }
        return literal;
    }

    /** Reads a quoted string; pos stands just after the opening quote. */
    private String readQuoted() {
        // The builder is made only at the first backslash, so a string without escapes comes back
        // as one substring.
        StringBuilder builder = null;
        int start = pos;
        while (pos < in.length()) {
            char c = in.charAt(pos++);
            if (c == '"') {
                if (builder == null) {
                    return in.substring(start, pos - 1);
                }
                builder.append(in, start, pos - 1);
                return builder.toString();
            } else if (c == '\\') {
                if (builder == null) {
                    builder = new StringBuilder();
                }
                // Copies the plain run before the backslash, appends the decoded character, then
                // starts the next run just after the escape.
                builder.append(in, start, pos - 1);
                builder.append(readEscape());
                start = pos;
            }
        }
        throw syntaxError("Unterminated string");
    }

    private char readEscape() {
        if (pos >= in.length()) {
            throw syntaxError("Unterminated escape sequence");
        }
        char escaped = in.charAt(pos++);
        switch (escaped) {
            case 'u':
                if (pos + 4 > in.length()) {
                    throw syntaxError("Unterminated escape sequence");
                }
                try {
                    char result = (char) Integer.parseInt(in.substring(pos, pos + 4), 16);
                    pos += 4;
                    return result;
                } catch (NumberFormatException e) {
                    throw syntaxError("Malformed \\u escape");
                }
            case 'b':
                return '\b';
            case 'f':
                return '\f';
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 't':
                return '\t';
            case '"':
            case '\\':
            case '/':
                return escaped;
            default:
                throw syntaxError("Invalid escape sequence \\" + escaped);
        }
    }

    private JsonParseException syntaxError(String message) {
        return new JsonParseException(message + location());
    }

    private String location() {
        int line = 1;
        int lineStart = 0;
        int end = Math.min(pos, in.length());
        for (int i = 0; i < end; i++) {
            if (in.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return " at line " + line + " column " + (end - lineStart + 1);
    }
}
