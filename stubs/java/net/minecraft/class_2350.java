// Stand-in for Minecraft 1.20.1's Direction (class_2350): the four horizontal directions.
package net.minecraft;

public final class class_2350 implements Comparable<class_2350> {
    public static final class_2350 field_11043 = new class_2350("NORTH", 0);
    public static final class_2350 field_11034 = new class_2350("EAST", 1);
    public static final class_2350 field_11035 = new class_2350("SOUTH", 2);
    public static final class_2350 field_11039 = new class_2350("WEST", 3);
    private static final class_2350[] HORIZONTAL = {field_11043, field_11034, field_11035, field_11039};

    private final String name;
    private final int index;

    private class_2350(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String name() {
        return name;
    }

    public class_2350 method_10153() {
        return HORIZONTAL[(index + 2) % 4];
    }

    public static class_2350 byName(String name) {
        for (class_2350 d : HORIZONTAL) {
            if (d.name.equalsIgnoreCase(name)) {
                return d;
            }
        }
        // Throws where Minecraft's byName returns null.
        throw new IllegalArgumentException("Not a horizontal direction: " + name);
    }

    @Override
    public int compareTo(class_2350 o) {
        // Orders north, east, south, west; Minecraft's enum orders north, south, west, east.
        return Integer.compare(index, o.index);
    }

    @Override
    public String toString() {
        return name.toLowerCase();
    }
}
