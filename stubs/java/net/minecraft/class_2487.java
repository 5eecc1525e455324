// Stand-in for Minecraft 1.20.1's NbtCompound (class_2487): named values (strings, bytes, ints,
// longs, doubles, int arrays, nested compounds) written as SNBT by toString.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class class_2487 {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10566(String key, class_2487 value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10567(String key, byte value) {
        values.put(key, value);
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public byte method_10571(String key) {
        return values.get(key) instanceof Number n ? n.byteValue() : 0;
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean method_25928(String key) {
        return values.get(key) instanceof int[] a && a.length == 4;
    }

    public UUID method_25926(String key) {
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        // Insertion order here; Minecraft's compound holds a hash map, so its output order
        // differs.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = entry.getKey();
            out.append(PLAIN_KEY.matcher(key).matches() ? key : quote(key)).append(':');
            Object v = entry.getValue();
            if (v instanceof String s) {
                out.append(quote(s));
            } else if (v instanceof Byte b) {
                out.append(b).append('b');
            } else if (v instanceof Long l) {
                out.append(l).append('L');
            } else if (v instanceof Double d) {
                out.append(d).append('d');
            } else if (v instanceof int[] a) {
                out.append("[I;");
                for (int i = 0; i < a.length; i++) {
                    out.append(i > 0 ? "," : "").append(a[i]);
                }
                out.append(']');
            } else {
                // Shorts and floats, which class_2522 can read, are written with no s or f suffix,
                // unlike Minecraft.
                out.append(v);
            }
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
