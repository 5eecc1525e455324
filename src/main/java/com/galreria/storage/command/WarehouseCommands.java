/*
 * Registers one Brigadier command tree for the warehouse and carries out each subcommand. The open
 * branch lets any player open their own warehouse, while every admin handler sits under a node
 * gated by a permission check. Most admin handlers follow the same path: take the first profile
 * from the target argument, call DatabaseManager, report feedback to the source, then write an
 * audit entry naming the acting admin or "Server". The currency handlers edit ModConfig's
 * currencyGroups in memory, save the config, and then push balances and config to connected
 * players. Each handler returns 1 on success and 0 on refusal or a caught error.
 */
package com.galreria.storage.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.galreria.storage.block.WarehouseChestBlock;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.registry.ModRegistry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Holds only static members. Each handler reports problems through the command source, using
 * failure messages, and returns a result code instead of letting its own checks throw.
 */
public class WarehouseCommands {
    /**
     * Adds the whole tree under a single root literal. The tree is built separately, with its
     * literal passed in as a parameter.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(buildWarehouseCommand("rpg_warehouse"));
    }

    /**
     * Nests literal nodes (method_9247) and named argument nodes (method_9244). Each executes call
     * binds the handler for exactly that path.
     */
    private static LiteralArgumentBuilder<class_2168> buildWarehouseCommand(String literal) {
        // The requires check on the admin node covers every child below it, so no admin handler
        // repeats a permission test. audit-log runs with page 1 when no page is given, and its
        // page argument has a floor of 1, so the parser rejects zero or negative pages before the
        // handler runs. import-player and force-import-player share one handler and differ only in
        // the boolean they pass.
        return class_2170.method_9247(literal)
                .then(class_2170.method_9247("open")
                        .executes(WarehouseCommands::openSelfWarehouse))
                .then(class_2170.method_9247("admin")
                        .requires(src -> src.method_9259(2)) // Op level 2+
                        .then(class_2170.method_9247("check-player")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .executes(WarehouseCommands::adminCheckPlayer)))
                        .then(class_2170.method_9247("tab-count")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .executes(WarehouseCommands::adminTabCount)))
                        .then(class_2170.method_9247("add-tab")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .executes(WarehouseCommands::adminAddTab)))
                        .then(class_2170.method_9247("remove-tab")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .executes(WarehouseCommands::adminRemoveTab)))
                        .then(class_2170.method_9247("create-warehouse-chest")
                                .executes(WarehouseCommands::adminCreateChest))
                        .then(class_2170.method_9247("audit-log")
                                .executes(ctx -> adminAuditLog(ctx, 1))
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> adminAuditLog(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
                        .then(class_2170.method_9247("backup-complete-warehouse")
                                .executes(WarehouseCommands::adminBackupComplete))
                        .then(class_2170.method_9247("backup-player")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .executes(WarehouseCommands::adminBackupPlayer)))
                        .then(class_2170.method_9247("import-player")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("backup_file", StringArgumentType.string())
                                                .executes(ctx -> adminImportPlayer(ctx, false)))))
                        .then(class_2170.method_9247("force-import-player")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("backup_file", StringArgumentType.string())
                                                .executes(ctx -> adminImportPlayer(ctx, true)))))
                        .then(class_2170.method_9247("remove-default-currency")
                                .executes(WarehouseCommands::adminRemoveDefaultCurrency))
                        .then(class_2170.method_9247("reload-config")
                                .executes(WarehouseCommands::adminReloadConfig))
                        .then(class_2170.method_9247("currency")
                                .then(class_2170.method_9247("add")
                                        .then(class_2170.method_9244("type", StringArgumentType.string())
                                                .then(class_2170.method_9244("value", IntegerArgumentType.integer(1))
                                                        .executes(WarehouseCommands::adminAddCurrency))))
                                .then(class_2170.method_9247("remove")
                                        .executes(WarehouseCommands::adminRemoveCurrency)))
                );
    }

    /**
     * Fetching the player throws when the source is not a player, such as the server console, and
     * that is reported as only_players. This check comes before the database check, so a
     * non-player sees that message first. The caller's own UUID and name are passed as the
     * warehouse owner.
     */
    private static int openSelfWarehouse(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_9207();
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("galreria.msg.only_players"));
            return 0;
        }

        if (!DatabaseManager.isReady()) {
            context.getSource().method_9213(class_2561.method_43471("galreria.msg.db_not_ready"));
            return 0;
        }

        try {
            WarehouseMenu.open(player, player.method_5667(), player.method_5820());
            return 1;
        } catch (Exception e) {
            // Any failure while opening is shown with its exception message, and its stack trace
            // is printed to the server log.
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.open_fail", e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Opens the target's warehouse inside the admin's own menu, so the admin can view and edit
     * another player's storage. It needs a player source: for the console, method_9207 throws,
     * which lands in the generic catch and shows error_occurred rather than only_players.
     */
    private static int adminCheckPlayer(CommandContext<class_2168> context) {
        try {
            class_3222 admin = context.getSource().method_9207();
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.player_not_found"));
                return 0;
            }
            // The target argument can resolve to several profiles, but only the first from the
            // collection's iterator is used. Every handler that takes a target follows this rule.
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            WarehouseMenu.open(admin, targetUuid, targetName);
            // The audit entry is written only after the open call returns, so a failed open leaves
            // no log entry.
            DatabaseManager.logAudit(admin.method_5820(), targetName, "Checked/Edited Warehouse");

            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.admin_check_success", targetName), true);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Reads the count without changing it, yet still records the query and the count in the audit
     * log.
     */
    private static int adminTabCount(CommandContext<class_2168> context) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.player_not_found"));
                return 0;
            }
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            int count = DatabaseManager.getUnlockedTabs(targetUuid);
            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.tab_count", targetName, count), true);
            // When the source has no entity, as with the console, the audit actor is recorded as
            // "Server". The later handlers use the same expression.
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            DatabaseManager.logAudit(adminName, targetName, "Queried tab count (Total: " + count + ")");
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    private static int adminAddTab(CommandContext<class_2168> context) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.player_not_found"));
                return 0;
            }
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            int current = DatabaseManager.getUnlockedTabs(targetUuid);
            int max = ModConfig.get().maxTabs;
            // Upper bound checked before writing. With maxTabs 5, a count of 4 becomes 5 and a
            // count of 5 is refused, so this command never raises the stored count past the
            // configured maximum. A count already above a lowered maximum is also refused rather
            // than reduced.
            if (current >= max) {
                context.getSource().method_9213(class_2561.method_43469("galreria.msg.max_tabs", targetName, max));
                return 0;
            }
            DatabaseManager.setUnlockedTabs(targetUuid, current + 1);
            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.add_tab_success", targetName, current + 1), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            DatabaseManager.logAudit(adminName, targetName, "Added 1 tab (New total: " + (current + 1) + ")");
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    private static int adminRemoveTab(CommandContext<class_2168> context) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.player_not_found"));
                return 0;
            }
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            int current = DatabaseManager.getUnlockedTabs(targetUuid);
            // Lower bound of one tab. A count of 2 becomes 1, while 1 or any stored value below it
            // is refused, so this command never stores a count under 1.
            if (current <= 1) {
                context.getSource().method_9213(class_2561.method_43469("galreria.msg.min_tabs", targetName));
                return 0;
            }
            DatabaseManager.setUnlockedTabs(targetUuid, current - 1);
            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.remove_tab_success", targetName, current - 1), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            DatabaseManager.logAudit(adminName, targetName, "Removed 1 tab (New total: " + (current - 1) + ")");
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Places a warehouse chest at the admin's own block position, replacing whatever block is
     * there. The chest faces the same horizontal direction as the admin, and only a player source
     * can run this.
     */
    private static int adminCreateChest(CommandContext<class_2168> context) {
        class_3222 admin;
        try {
            admin = context.getSource().method_9207();
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("galreria.msg.only_players"));
            return 0;
        }

        try {
            class_2338 pos = admin.method_24515();

            // Horizontal direction the admin is facing
            class_2350 facing = admin.method_5735();

            // Starts from the block's default state and overrides only FACING, so all other
            // properties keep their default values.
            class_2680 state = ModRegistry.WAREHOUSE_CHEST.get().method_9564().method_11657(WarehouseChestBlock.FACING, facing);
            admin.method_37908().method_8652(pos, state, 3);
            // The feedback carries x, y and z plus the direction's enum constant name, such as
            // NORTH.
            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.chest_create_success", pos.method_10263(), pos.method_10264(), pos.method_10260(), facing.name()), true);
            String adminName = admin.method_5820();
            // The audit target is "N/A" because no player is affected.
            DatabaseManager.logAudit(adminName, "N/A", "Created Warehouse Chest at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.chest_create_fail", e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Fetches one 1-based page of at most 10 entries. Unlike the commands that change data, these
     * messages pass false as the second feedback argument, and reading the log writes no audit
     * entry of its own.
     */
    private static int adminAuditLog(CommandContext<class_2168> context, int page) {
        List<String> logs = DatabaseManager.getAuditLogs(page, 10);
        // An empty page, for example a page number past the last entry, still counts as success
        // and returns 1.
        if (logs.isEmpty()) {
            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.audit_no_logs", page), false);
            return 1;
        }

        context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.audit_header", page), false);
        for (String log : logs) {
            // Each entry is sent as literal text, not a translation key, one message per entry.
            context.getSource().method_9226(() -> class_2561.method_43470(log), false);
        }
        return 1;
    }

    private static int adminBackupComplete(CommandContext<class_2168> context) {
        // The timestamp comes from the server clock in the JVM's default time zone, as digits for
        // the date, a dash, then digits for the time. Success depends only on the boolean that
        // DatabaseManager returns.
        String serverTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        boolean success = DatabaseManager.backupCompleteDatabase(serverTime);
        if (success) {
            context.getSource().method_9226(() -> class_2561.method_43471("galreria.msg.backup_db_success"), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            DatabaseManager.logAudit(adminName, "SYSTEM", "Backup Complete Database");
            return 1;
        } else {
            context.getSource().method_9213(class_2561.method_43471("galreria.msg.backup_db_fail"));
            return 0;
        }
    }

    /**
     * Backs up a single target's warehouse, passing the UUID, the name and a timestamp in the same
     * format as the full backup.
     */
    private static int adminBackupPlayer(CommandContext<class_2168> context) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.player_not_found"));
                return 0;
            }
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            String serverTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            boolean success = DatabaseManager.backupPlayerWarehouse(targetUuid, targetName, serverTime);
            if (success) {
                context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.backup_player_success", targetName), true);
                String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
                DatabaseManager.logAudit(adminName, targetName, "Backup Player Warehouse");
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.backup_player_fail"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    private static int adminImportPlayer(CommandContext<class_2168> context, boolean force) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.player_not_found"));
                return 0;
            }
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            // The file name is resolved inside a folder named "Player Warehouse Backups", relative
            // to the server process's working directory. StringArgumentType.string accepts quoted
            // input, so a name containing spaces must be quoted.
            String fileName = StringArgumentType.getString(context, "backup_file");
            File backupDir = new File("Player Warehouse Backups");
            File backupFile = new File(backupDir, fileName);

            // The result is a status string. "SUCCESS" and "UUID_MISMATCH" are handled by name,
            // and any other value is shown word for word as the failure reason. force is passed
            // through unchanged, and the audit label records FORCED or NORMAL.
            String result = DatabaseManager.importPlayerWarehouse(targetUuid, backupFile, force);
            if (result.equals("SUCCESS")) {
                context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.import_player_success", targetName), true);
                String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
                DatabaseManager.logAudit(adminName, targetName, "Import Player Warehouse (" + (force ? "FORCED" : "NORMAL") + ")");
                return 1;
            } else if (result.equals("UUID_MISMATCH")) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.uuid_mismatch"));
                return 0;
            } else {
                context.getSource().method_9213(class_2561.method_43469("galreria.msg.import_player_fail", result));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Turns off the default currency flag and removes a fixed set of item ids from groups "c", "m"
     * and "e". It returns 1 even when none of those items were configured, and it writes no audit
     * entry.
     */
    private static int adminRemoveDefaultCurrency(CommandContext<class_2168> context) {
        ModConfig config = ModConfig.get();
        config.useDefaultCurrencies = false;

        // Remove defaults from our groups if they exist
        removeDenom(config, "c", "minecraft:emerald");
        removeDenom(config, "c", "minecraft:copper_ingot");
        removeDenom(config, "c", "minecraft:iron_ingot");
        removeDenom(config, "c", "minecraft:gold_ingot");
        removeDenom(config, "c", "minecraft:diamond");
        removeDenom(config, "c", "minecraft:netherite_scrap");
        removeDenom(config, "c", "minecraft:netherite_ingot");
        removeDenom(config, "m", "minecraft:lapis_lazuli");
        removeDenom(config, "e", "minecraft:redstone");

        // The config is saved before syncing, so both the file and connected clients reflect the
        // change.
        ModConfig.save();
        syncCurrenciesToAll(context);
        context.getSource().method_9226(() -> class_2561.method_43471("galreria.msg.remove_default_currency_success"), true);
        return 1;
    }

    /**
     * Removes every denomination in the named group whose item id equals itemId, and does nothing
     * when the group is missing. If the group ends up empty, even when nothing matched, its key is
     * removed from currencyGroups.
     */
    private static void removeDenom(ModConfig config, String groupName, String itemId) {
        ModConfig.CurrencyGroup group = config.currencyGroups.get(groupName);
        if (group != null) {
            group.denominations.removeIf(denom -> denom.item.equals(itemId));
            if (group.denominations.isEmpty()) {
                config.currencyGroups.remove(groupName);
            }
        }
    }

    /**
     * Registers the main-hand item as a denomination worth value in group type. The parser already
     * guarantees a value of at least 1.
     */
    private static int adminAddCurrency(CommandContext<class_2168> context) {
        try {
            class_3222 admin = context.getSource().method_9207();
            class_1799 stack = admin.method_6047();
            if (stack.method_7960()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.must_hold_item_add"));
                return 0;
            }

            String type = StringArgumentType.getString(context, "type");
            int value = IntegerArgumentType.getInteger(context, "value");
            // The registry id in namespace:path form, such as "minecraft:emerald", is the key that
            // every denomination lookup compares against.
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();

            ModConfig config = ModConfig.get();

            // Remove existing
            for (ModConfig.CurrencyGroup group : config.currencyGroups.values()) {
                // Clearing the item from all groups first leaves it in only the group added to
                // below. Running the command again with a new type or value therefore moves or
                // reprices the item instead of duplicating it.
                group.denominations.removeIf(denom -> denom.item.equals(itemId));
            }

            // An unknown type creates an empty group on the spot. For example, type "gems" with
            // value 4 yields a new group holding one denomination worth 4.
            ModConfig.CurrencyGroup group = config.currencyGroups.computeIfAbsent(type, k -> new ModConfig.CurrencyGroup());
            group.denominations.add(new ModConfig.CurrencyDenomination(itemId, value));

            ModConfig.save();
            syncCurrenciesToAll(context);

            context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.add_currency_success", stack.method_7964(), type, value), true);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Removes the held item from every group that contains it, and drops any group left empty. If
     * no group contained the item, it reports item_not_currency and changes nothing.
     */
    private static int adminRemoveCurrency(CommandContext<class_2168> context) {
        try {
            class_3222 admin = context.getSource().method_9207();
            class_1799 stack = admin.method_6047();
            if (stack.method_7960()) {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.must_hold_item_remove"));
                return 0;
            }

            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            ModConfig config = ModConfig.get();

            boolean removed = false;
            // Iterate a copy so empty groups can be removed from the map
            Set<Map.Entry<String, ModConfig.CurrencyGroup>> groupsToCheck = new HashSet<>(config.currencyGroups.entrySet());

            for (Map.Entry<String, ModConfig.CurrencyGroup> entry : groupsToCheck) {
                ModConfig.CurrencyGroup group = entry.getValue();
                // removeIf returns true only when something was removed. An item found in both "c"
                // and "m" is removed from both, and only those matched groups are checked for
                // emptiness and possible removal.
                boolean matches = group.denominations.removeIf(denom -> denom.item.equals(itemId));
                if (matches) {
                    removed = true;
                    if (group.denominations.isEmpty()) {
                        config.currencyGroups.remove(entry.getKey());
                    }
                }
            }

            // Nothing is saved or synced when no group matched.
            if (removed) {
                ModConfig.save();
                syncCurrenciesToAll(context);
                context.getSource().method_9226(() -> class_2561.method_43469("galreria.msg.remove_currency_success", stack.method_7964()), true);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("galreria.msg.item_not_currency"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Sends currency balances and then config to each player in the server's player list. Any
     * exception is swallowed, so a failed send never fails a command whose change is already
     * saved; such an exception also ends the loop early for the players after it.
     */
    private static void syncCurrenciesToAll(CommandContext<class_2168> context) {
        try {
            for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
                ModPackets.sendCurrencyBalances(player);
                ModPackets.sendConfigSync(player);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Syncing happens only after load returns without throwing. Unlike the other handlers, both
     * messages are literal text with section-sign colour codes rather than translation keys.
     */
    private static int adminReloadConfig(CommandContext<class_2168> context) {
        try {
            ModConfig.load();
            syncCurrenciesToAll(context);
            context.getSource().method_9226(() -> class_2561.method_43470("§aConfig reloaded successfully and currencies synced to all players!"), true);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("§cFailed to reload config: " + e.getMessage()));
            return 0;
        }
    }
}
