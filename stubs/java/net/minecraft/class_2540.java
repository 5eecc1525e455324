// Stand-in for Minecraft 1.20.1's PacketByteBuf (class_2540): strings, UUIDs and item stacks over a
// netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private static final int DEFAULT_MAX_LENGTH = 32767;
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public class_2540 method_10814(String s) {
        return method_10788(s, DEFAULT_MAX_LENGTH);
    }

    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // Four-byte length prefix; Minecraft writes it as a VarInt, so the bytes differ.
        parent.writeInt(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return method_10800(DEFAULT_MAX_LENGTH);
    }

    public String method_10800(int maxLength) {
        byte[] bytes = new byte[parent.readInt()];
        parent.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            // IllegalArgumentException here; Minecraft throws DecoderException.
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public class_2540 method_10797(UUID uuid) {
        parent.writeLong(uuid.getMostSignificantBits());
        parent.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(parent.readLong(), parent.readLong());
    }

    public class_2540 method_10793(class_1799 stack) {
        parent.writeBoolean(!stack.method_7960());
        if (!stack.method_7960()) {
            // Id as text and the tag as SNBT; Minecraft sends the numeric raw id and binary NBT.
            method_10814(class_7923.field_41178.method_10221(stack.method_7909()).toString());
            parent.writeByte(stack.method_7947());
            method_10814(stack.getTag() == null ? "" : stack.getTag().toString());
        }
        return this;
    }

    public class_1799 method_10819() {
        if (!parent.readBoolean()) {
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(new class_2960(method_19772())), parent.readByte());
        String tag = method_19772();
        if (!tag.isEmpty()) {
            stack.setTag(class_2522.method_10718(tag));
        }
        return stack;
    }

    public int readInt() { return parent.readInt(); }
    public ByteBuf writeInt(int value) { return parent.writeInt(value); }
    public long readLong() { return parent.readLong(); }
    public ByteBuf writeLong(long value) { return parent.writeLong(value); }
    public boolean readBoolean() { return parent.readBoolean(); }
    public ByteBuf writeBoolean(boolean value) { return parent.writeBoolean(value); }
    public double readDouble() { return parent.readDouble(); }
    public ByteBuf writeDouble(double value) { return parent.writeDouble(value); }
}
