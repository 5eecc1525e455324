/*
 * Reports the fixed platform name "fabric" as the current target, with no other logic.
 */
package architectury_inject_rpgwarehouse_common_f2fb6502ff8345c78f5bdca28071c159_33605b45569353bf68e2d6ce489c2d271d660064029541ae6e67af7236e6bf82rpgwarehouse103b111devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
