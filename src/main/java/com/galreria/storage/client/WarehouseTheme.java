/*
 * Two fixed colour sets for the warehouse screen; each constant passes twelve colour ints in the
 * order the fields are declared. The static activeTheme holds the set in use, byName turns a
 * stored name back into a constant, and getDisplayName gives the label through a translation key.
 */
package com.galreria.storage.client;

import net.minecraft.class_2561;

/**
 * Colour sets the warehouse screen is drawn in. The player's choice is stored by name on the
 * server and synced into activeTheme.
 */
public enum WarehouseTheme {
    // Vanilla's grey container colours
    VANILLA(0xFFC6C6C6, 0xFF000000, 0xFFFFFFFF, 0xFF555555, 0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF,
            0xFFC6C6C6, 0xFF8B8B8B, 0xFF404040, 0xFF000000, 0xFF707070),
    DARK(0xFF2B2B2B, 0xFF000000, 0xFF4A4A4A, 0xFF151515, 0xFF1E1E1E, 0xFF0F0F0F, 0xFF3C3C3C,
            0xFF3A3A3A, 0xFF232323, 0xFFD0D0D0, 0xFFFFFFFF, 0xFF808080);

    /**
     * Starts as VANILLA and is replaced in place when a theme is chosen or synced.
     */
    public static WarehouseTheme activeTheme = VANILLA;

    public final int panelBg;
    public final int panelBorder;
    public final int panelHighlight;
    public final int panelShadow;
    public final int slotBg;
    public final int slotShadow;
    public final int slotHighlight;
    public final int buttonBg;
    public final int buttonDisabledBg;
    public final int textColor;
    public final int textActiveColor;
    public final int textInactiveColor;

    WarehouseTheme(int panelBg, int panelBorder, int panelHighlight, int panelShadow, int slotBg, int slotShadow,
            int slotHighlight, int buttonBg, int buttonDisabledBg, int textColor, int textActiveColor,
            int textInactiveColor) {
        this.panelBg = panelBg;
        this.panelBorder = panelBorder;
        this.panelHighlight = panelHighlight;
        this.panelShadow = panelShadow;
        this.slotBg = slotBg;
        this.slotShadow = slotShadow;
        this.slotHighlight = slotHighlight;
        this.buttonBg = buttonBg;
        this.buttonDisabledBg = buttonDisabledBg;
        this.textColor = textColor;
        this.textActiveColor = textActiveColor;
        this.textInactiveColor = textInactiveColor;
    }

    /**
     * An unknown or missing name gives VANILLA, the stored default.
     */
    public static WarehouseTheme byName(String name) {
        // Matches the constant name exactly, case included, so dark or a null name falls back to
        // VANILLA.
        for (WarehouseTheme theme : values()) {
            if (theme.name().equals(name)) {
                return theme;
            }
        }
        return VANILLA;
    }

    public class_2561 getDisplayName() {
        // Lower-cases the constant name into the key, so DARK uses galreria.theme.dark.
        return class_2561.method_43471("galreria.theme." + name().toLowerCase());
    }
}
