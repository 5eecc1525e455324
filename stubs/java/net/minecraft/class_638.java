// Stand-in for Minecraft 1.20.1's ClientWorld (class_638): its game time advances 20 ticks a second.
package net.minecraft;

public class class_638 extends class_1937 {
    private long baseTime;
    private long baseNanos = System.nanoTime();

    public class_638() {
        super(true, new class_1863());
    }

    public void setTime(long time) {
        this.baseTime = time;
        this.baseNanos = System.nanoTime();
    }

    @Override
    public long method_8510() {
        // Counts wall-clock time, where Minecraft advances this once per game tick.
        return baseTime + (System.nanoTime() - baseNanos) / 50_000_000L;
    }
}
