// Stand-in for Minecraft 1.20.1's StringNbtReader (class_2522): parses the SNBT that class_2487 writes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2522 {
    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    /**
     * Throws IllegalArgumentException where Minecraft throws CommandSyntaxException.
     */
    public static class_2487 method_10718(String snbt) {
        class_2522 reader = new class_2522(snbt);
        class_2487 compound = reader.compound();
        reader.skipSpace();
        if (reader.pos != snbt.length()) {
            throw reader.error("Unexpected trailing data");
        }
        return compound;
    }

    private class_2487 compound() {
        expect('{');
        class_2487 compound = new class_2487();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return compound;
        }
        do {
            skipSpace();
            String key = peek() == '"' ? quoted() : plain();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            compound.values.put(key, value());
            skipSpace();
        } while (tryRead(','));
        expect('}');
        return compound;
    }

    private Object value() {
        skipSpace();
        char c = peek();
        if (c == '{') {
            return compound();
        }
        // Single-quoted strings, which Minecraft accepts, are not read.
        if (c == '"') {
            return quoted();
        }
        // Only int arrays; lists and byte or long arrays, which Minecraft reads, are not.
        if (text.startsWith("[I;", pos)) {
            pos += 3;
            List<Integer> ints = new ArrayList<>();
            skipSpace();
            if (peek() != ']') {
                do {
                    skipSpace();
                    ints.add(Integer.parseInt(plain()));
                    skipSpace();
                } while (tryRead(','));
            }
            expect(']');
            return ints.stream().mapToInt(Integer::intValue).toArray();
        }
        String token = plain();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
        String number = token.substring(0, token.length() - 1);
        try {
            switch (suffix) {
                case 'b': return Byte.parseByte(number);
                case 's': return Short.parseShort(number);
                case 'l': return Long.parseLong(number);
                case 'd': return Double.parseDouble(number);
                case 'f': return Float.parseFloat(number);
                // An unsuffixed token is tried only as an int, so 1.5 and true stay strings;
                // Minecraft reads them as a double and a byte.
                default: return Integer.parseInt(token);
            }
        } catch (NumberFormatException e) {
            return token;
        }
    }

    private String plain() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String quoted() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != '"') {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
            }
            out.append(c);
        }
        expect('"');
        return out.toString();
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private boolean tryRead(char c) {
        skipSpace();
        if (peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!tryRead(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
