// Stand-in for Minecraft 1.20.1's WorldSavePath (class_5218): only the world's root folder.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218();
}
