/*
 * Runs the mod outside a real game: it starts the mod's entry points listed in fabric.mod.json,
 * builds a server on a world folder, joins an operator player and builds one client around that
 * player. Each text line given to run becomes a host action, a player command or a warehouse API
 * call, and the server then ticks once. Lines that the server, commands or actions print are
 * collected in told and returned for each line, and are echoed to standard output when echo is
 * set. Most lines apply to the acting player; join, as and quit change who that is, and stop ends
 * the run.
 */
package com.galreria.example;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.api.IWarehouseAPI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Does the host's part for the mod: starts it as Fabric would (the entry points named in
 * fabric.mod.json), runs a server with a world folder and players and one client, and acts out
 * the lines it is given, printing what players and the console are told.
 */
public class ExampleHost {
    /**
     * Static so each entry point runs once per JVM, even when many hosts are built one after
     * another; a later host relies on the earlier initialisation.
     */
    private static boolean mainStarted;
    private static boolean clientStarted;

    public final MinecraftServer server;
    public final class_310 client;
    /**
     * Joined players by name; a second join with the same name replaces the entry.
     */
    private final Map<String, class_3222> players = new HashMap<>();
    /**
     * Average prices by item id, then by currency name. Price lines fill it, and the mod reads it
     * live through its price provider.
     */
    private final Map<String, Map<String, Double>> prices = new HashMap<>();
    /**
     * Lines printed while the current line runs; run clears it first and returns a copy.
     */
    private final List<String> told = new ArrayList<>();
    private final boolean echo;
    /**
     * Set by the first stop so that later calls do nothing.
     */
    private boolean stopped;
    /**
     * The player that give, hold, tp, place, use, slot, close, show, api and slash commands act
     * as. It is null once the last player quits, or after as with an unknown name.
     */
    public class_3222 acting;

    public static void main(String[] args) throws Exception {
        // The first argument names the player and defaults to Player; the world folder is world
        // under the working directory.
        ExampleHost host = new ExampleHost(Path.of("world"), args.length > 0 ? args[0] : "Player", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Reads until end of input. A stop line makes run return null and ends main at once; end
        // of input falls through to stop below.
        while ((line = in.readLine()) != null) {
            if (host.run(line) == null) {
                return;
            }
        }
        host.stop();
    }

    /** Starts the mod, the server on worldDir and the client with its player, an operator. */
    public ExampleHost(Path worldDir, String playerName, boolean echo) throws Exception {
        this.echo = echo;
        // The entrypoints object maps each kind, main or client, to an array of class names.
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        // The main entry point runs before the server exists, so whatever it registers is in place
        // when the command registration and server starting events below fire.
        if (!mainStarted) {
            ((ModInitializer) create(entrypoints, "main")).onInitialize();
            mainStarted = true;
        }
        // Server output arrives as a sender and a message and is printed as [sender] message, for
        // example [Steve] Added a tab for Alex (now 2).
        server = new MinecraftServer(worldDir, (who, message) -> print("[" + who + "] " + message));
        // Fires command registration by hand with the server's dispatcher; the other two arguments
        // are passed as null.
        CommandRegistrationEvent.EVENT.invoker().register(server.getCommandDispatcher(), null, null);
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
        // The first player joins as an operator, and the client's player is built from it, so this
        // must come before the client.
        acting = join(playerName, true);
        client = new class_310();
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(client.field_1687, acting);
        // The client entry point runs only after the client, its world and its player exist.
        if (!clientStarted) {
            ((ClientModInitializer) create(entrypoints, "client")).onInitializeClient();
            clientStarted = true;
        }
    }

    private static JsonObject readModJson() throws Exception {
        // Reads fabric.mod.json from the classpath root as UTF-8.
        try (InputStreamReader in = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static Object create(JsonObject entrypoints, String kind) throws Exception {
        // Only the first class listed for the kind is used, and it needs a no-argument
        // constructor.
        String className = entrypoints.getAsJsonArray(kind).get(0).getAsString();
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void print(String line) {
        told.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    public class_3222 join(String name, boolean operator) {
        // A name-based MD5 UUID of OfflinePlayer:<name>, so the same name gets the same UUID in
        // every run and every test.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = server.join(new GameProfile(uuid, name), operator);
        players.put(name, player);
        return player;
    }

    /**
     * Null for names that never joined or have quit.
     */
    public class_3222 player(String name) {
        return players.get(name);
    }

    /** Acts out one line, then ticks the server; returns what was printed, or null after stop. */
    public List<String> run(String line) throws Exception {
        // Output from earlier lines must not leak into this line's result.
        told.clear();
        // Splits the trimmed line on runs of whitespace. An empty line gives one empty word, which
        // the first case ignores.
        String[] a = line.trim().split("\\s+");
        // Everything after the first space, kept as typed: for console say hi, rest is say hi. The
        // console and type lines use it.
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        class_3218 world = server.getOverworld();
        switch (a[0]) {
            case "" -> { }
            case "console" -> server.executeCommand(server.commandSource(null), rest);
            // Joins a non-operator; the acting player does not change.
            case "join" -> join(a[1], false);
            // An unknown name sets acting to null.
            case "as" -> acting = players.get(a[1]);
            case "quit" -> quit(acting);
            // give id [count] adds to the acting player's inventory; count defaults to 1.
            case "give" -> acting.method_31548().method_7394(stack(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1));
            // hold n sets the selected slot index directly.
            case "hold" -> acting.method_31548().selectedSlot = Integer.parseInt(a[1]);
            // tp x y z facing, where facing is a direction name such as north or east.
            case "tp" -> {
                acting.setPosition(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                acting.setFacing(class_2350.byName(a[4]));
            }
            // place x y z uses the main-hand item only if it is a block item, aiming at the given
            // position.
            case "place" -> {
                class_1799 held = acting.method_6047();
                if (held.method_7909() instanceof class_1747 blockItem) {
                    blockItem.place(new class_1750(acting, class_1268.field_5808, held, new class_3965(pos(a))));
                } else {
                    print("not holding a block");
                }
            }
            // use x y z calls the use method of the block at that position, as if the acting
            // player used it with the main hand.
            case "use" -> {
                class_2680 state = world.getBlockState(pos(a));
                state.method_26204().method_9534(state, world, pos(a), acting, class_1268.field_5808, new class_3965(pos(a)));
            }
            // break x y z sets the block at that position to air, with no player involved.
            case "break" -> world.method_8652(pos(a), class_1802.AIR_BLOCK.method_9564(), 3);
            case "slot" -> {
                // slot index [button] [quick|throw] clicks a slot of the open menu. A missing or
                // unknown action word means a plain pickup, button defaults to 0, and the line
                // does nothing when no menu is open.
                class_1713 action = a.length > 3 ? switch (a[3]) {
                    case "quick" -> class_1713.QUICK_MOVE;
                    case "throw" -> class_1713.THROW;
                    default -> class_1713.PICKUP;
                } : class_1713.PICKUP;
                if (acting.field_7512 != null) {
                    acting.field_7512.method_7593(Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0, action, acting);
                }
            }
            case "close" -> acting.closeHandledScreen();
            case "show" -> show();
            case "api" -> api(a);
            // click x y [button] goes to the open screen in GUI coordinates; the screen helper
            // throws when no screen is open.
            case "click" -> screen().method_25402(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "key" -> screen().method_25404(Integer.parseInt(a[1]), 0, 0);
            // Each character after the first space is typed in turn, spaces included.
            case "type" -> rest.chars().forEach(c -> screen().method_25400((char) c, 0));
            // The mouse position is read only when both coordinates are given; render file on its
            // own uses 0, 0.
            case "render" -> render(new File(a[1]), a.length > 3 ? Integer.parseInt(a[2]) : 0, a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "price" -> {
                // price item currency value stores one average, as in price minecraft:diamond c
                // 120.5. The provider returns the live map, so later price lines need no
                // reinstall.
                prices.computeIfAbsent(a[1], k -> new HashMap<>()).put(a[2], Double.parseDouble(a[3]));
                GalreRiaMod.averagePriceProvider = () -> prices;
            }
            // Returns before the tick, so null tells callers the host is finished.
            case "stop" -> {
                stop();
                return null;
            }
            default -> {
                // Other lines starting with a slash run as the acting player's command with the
                // slash removed, so /rpg_warehouse open runs rpg_warehouse open.
                if (a[0].startsWith("/")) {
                    server.executeCommand(server.commandSource(acting), line.trim().substring(1));
                } else {
                    print("unknown line: " + line);
                }
            }
        }
        // Every line that returns normally, empty and unknown ones included, ends with one server
        // tick.
        server.tick();
        // Returns a copy because the next line clears told.
        return new ArrayList<>(told);
    }

    private class_437 screen() {
        if (client.currentScreen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return client.currentScreen;
    }

    /**
     * Reads x, y and z from words 1 to 3 of the line.
     */
    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /**
     * Looks the item up in the item registry by its namespaced id.
     */
    private static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.method_10223(new class_2960(id)), count);
    }

    /** The player leaves: the open menu closes and the quit event fires. */
    public void quit(class_3222 player) {
        // The menu closes before the quit event fires and before the player leaves the server's
        // list.
        player.closeHandledScreen();
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        // Removes the player from the server's player list, which stop iterates over.
        server.method_3760().method_14571().remove(player);
        players.values().remove(player);
        if (acting == player) {
            // Acting moves to any remaining player in map order, or to null when none is left.
            acting = players.values().stream().findFirst().orElse(null);
        }
    }

    /** Every player leaves, then the server stops. */
    public void stop() {
        // Repeat calls return at once, so a stop line followed by the caller's own stop shuts down
        // only once.
        if (stopped) {
            return;
        }
        stopped = true;
        // Copies the list because quit removes each player from it during the loop.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            quit(player);
        }
        // The stopping event fires only after every player has quit, and the client shuts down
        // last.
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
        class_310.shutdown();
    }

    public void render(File file, int mouseX, int mouseY) throws Exception {
        // Draws into a context the size of the client window; renderWithTooltip fills its image,
        // which is written as a PNG.
        class_332 context = new class_332(client.width, client.height);
        screen().renderWithTooltip(context, mouseX, mouseY, 0);
        ImageIO.write(context.image, "png", file);
        print("saved " + file);
    }

    private void show() {
        StringBuilder inv = new StringBuilder();
        // Walks inventory indices 0 to 35 and lists only non-empty stacks, as index: stack.
        for (int i = 0; i < 36; i++) {
            class_1799 stack = acting.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                inv.append(inv.length() > 0 ? ", " : "").append(i).append(": ").append(stack);
            }
        }
        print("inventory: " + inv + " (holding slot " + acting.method_31548().selectedSlot + ")");
        // The open menu, if any, is listed with its cursor stack and all its non-empty slots by
        // menu index.
        class_1703 menu = acting.field_7512;
        if (menu != null) {
            print("cursor: " + menu.cursorStack);
            StringBuilder slots = new StringBuilder();
            for (int i = 0; i < menu.field_7761.size(); i++) {
                class_1799 stack = menu.method_7611(i).method_7677();
                if (!stack.method_7960()) {
                    slots.append(slots.length() > 0 ? ", " : "").append(i).append(": ").append(stack);
                }
            }
            print("menu " + menu.getClass().getSimpleName() + ": " + slots);
        }
        // Then every block and every entity in the overworld, one line each.
        server.getOverworld().getBlocks().forEach((pos, state) -> print("block " + pos + ": " + state));
        for (class_1297 entity : server.getOverworld().getEntities()) {
            print("entity " + entity);
        }
    }

    private void api(String[] a) {
        // API calls act on the acting player's UUID; deposit also takes the player itself.
        IWarehouseAPI api = GalreRiaMod.getAPI();
        UUID id = acting.method_5667();
        // Calls that return nothing yield ok; the other calls print what the API returns.
        Object result = switch (a[1]) {
            case "lock" -> {
                // api lock tab slot [reason]; the reason defaults to API.
                api.lockSlot(id, Integer.parseInt(a[2]), Integer.parseInt(a[3]), a.length > 4 ? a[4] : "API");
                yield "ok";
            }
            case "unlock" -> {
                api.unlockSlot(id, Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                yield "ok";
            }
            // With a tab and a slot it asks about one slot; without them it lists all locks.
            case "locked" -> a.length > 3 ? api.isSlotLocked(id, Integer.parseInt(a[2]), Integer.parseInt(a[3])) : api.getLockedSlots(id);
            case "deposit" -> api.depositItemToWarehouse(acting, stack(a[2], a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "count" -> api.countCurrency(id, a[2]);
            case "spend" -> api.spendCurrency(id, a[2], Long.parseLong(a[3]));
            case "give" -> {
                api.giveCurrency(id, a[2], Long.parseLong(a[3]));
                yield "ok";
            }
            case "convert" -> {
                // The direction word is upper-cased to match an enum constant; an unknown word
                // throws from valueOf.
                api.convertCurrency(id, a[2], IWarehouseAPI.ConversionDirection.valueOf(a[3].toUpperCase()));
                yield "ok";
            }
            case "get" -> api.getItemInSlot(id, Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            case "set" -> {
                api.setItemInSlot(id, Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                        a[4].equals("empty") ? class_1799.field_8037 : stack(a[4], a.length > 5 ? Integer.parseInt(a[5]) : 1));
                yield "ok";
            }
            case "sync" -> {
                api.syncOpenMenusForPlayer(id);
                yield "ok";
            }
            // Unknown calls print a message instead of throwing.
            default -> "unknown api call " + a[1];
        };
        print("api " + a[1] + ": " + result);
    }
}
