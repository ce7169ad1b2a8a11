/*
 * Runs the plug-in end to end on the Server from stubs. Each test loads it from plugin.yml, sends
 * /magnet commands as Steve, and places blocks on row y 65, z 0 or spawns mobs in his view. It
 * then advances game ticks and reads what Steve was sent, his action bar and the first boss bar.
 * Helpers strip § colour codes so that text checks compare plain strings. JUnit builds a new
 * instance per test, so each test gets its own server, world and Steve, and load() enables the
 * plug-in before the test body runs; HandlerList.REGISTERED is a static set and outlives each
 * test.
 */
package com.draberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Loads the plug-in through the stand-in server, with Steve at 0.5 64 0.5 facing +X: his view ray
// runs along y 65.62 through the blocks x = 1, 2, 3 ... of row y 65, z 0.
class DrabeRelTest {
    /**
     * The reply to /magnet with no subcommand or an unknown one, less the "chat: " prefix that
     * Player.sendMessage adds.
     */
    private static final String HELP = "Use /magnet start, /magnet stop, /magnet reset, or /magnet threshold <amount>.";
    private final Server server = new Server();
    private final World world = server.getWorlds().get(0);
    private final Player steve = server.addPlayer("Steve", new Location(world, 0.5, 64, 0.5, -90, 0));
    private JavaPlugin plugin;

    @BeforeEach
    void load() throws Exception {
        // plugin.yml is read from the test class path; loadPlugin registers its commands, builds
        // the main class and calls onEnable.
        plugin = server.loadPlugin(getClass().getClassLoader());
    }

    private String run(String line) {
        // True means a plug-in declared the command and its executor returned true. The result is
        // the newest thing Steve received, so a command that sends nothing yields an older entry,
        // or throws when the list is empty.
        assertTrue(server.dispatchCommand(steve, line));
        return last();
    }

    private void ticks(int n) {
        // Each tick runs the due scheduler tasks, then moves every entity by its velocity and
        // halves that velocity.
        for (int i = 0; i < n; i++) server.tick();
    }

    private String last() {
        return plain(steve.received.get(steve.received.size() - 1));
    }

    private static String plain(String s) {
        // Drops each § and the character after it, so "§a$5" reads "$5".
        return s.replaceAll("§.", "");
    }

    private List<String> seen() {
        // The whole history, start broadcast included; tests use subList(1, ...) to look past it.
        return steve.received.stream().map(DrabeRelTest::plain).toList();
    }

    private String hud() {
        return plain(steve.actionBar);
    }

    private BossBar bar() {
        // The server never discards boss bars, so this first one stays readable after stop or
        // shutdown.
        return server.getBossBars().get(0);
    }

    private long displays() {
        // Block and text displays both extend Display; mobs and players do not, so they are never
        // counted.
        return world.getEntities().stream().filter(e -> e instanceof Display).count();
    }

    private void block(int x, Material type) {
        // Steve's eye is at x 0.5, y 65.62, so a block at x 2 starts 1.5 blocks ahead on his ray.
        world.setType(x, 65, 0, type);
    }

    // Sets the threshold, starts, and collects two diamond ores ($5,000 each) in 10 ticks.
    private void collectTwoOres(String threshold) {
        run("magnet threshold " + threshold);
        run("magnet start");
        block(2, Material.DIAMOND_ORE);
        block(3, Material.DIAMOND_ORE);
        ticks(10);
    }

    private void assertNothingMorePulled() {
        // Dirt at x 2 is gone five ticks after it is placed while the magnet runs, so ten quiet
        // ticks show that pulling has ended.
        block(2, Material.DIRT);
        ticks(10);
        assertEquals(Material.DIRT, world.getType(2, 65, 0));
    }

    @Test
    void loadsWithCommandAndDisablesOnShutdown() {
        assertNotNull(server.getPluginCommand("magnet"));
        // REGISTERED is static and keeps listeners from earlier tests, so only this test's plug-in
        // instance is looked for.
        assertTrue(HandlerList.REGISTERED.contains(plugin));
        run("magnet start");
        block(3, Material.STONE);
        ticks(5);
        // Five ticks in, the stone is in flight as a block display with its tag, as the reset
        // test's count also shows.
        assertEquals(2, displays());
        server.shutdown();
        assertEquals(0, displays());
        assertTrue(bar().getPlayers().isEmpty());
        assertFalse(HandlerList.REGISTERED.contains(plugin));
        // Cleared by hand so any later send would show; staying empty proves no task still writes
        // the action bar.
        steve.actionBar = "";
        ticks(5);
        assertEquals("", steve.actionBar);
    }

    @Test
    void helpForNoOrUnknownSubcommand() {
        assertEquals("chat: " + HELP, run("magnet"));
        assertEquals("chat: " + HELP, run("magnet foo"));
    }

    @Test
    void threshold() {
        assertEquals("chat: Current threshold: $1,000,000", run("magnet threshold"));
        assertEquals("chat: Threshold set to $6,000.", run("magnet threshold 6000"));
        assertEquals("chat: Current threshold: $6,000", run("magnet threshold"));
        assertEquals("chat: Threshold must be a positive number.", run("magnet threshold 0"));
        assertEquals("chat: Usage: /magnet threshold <amount>", run("magnet threshold lots"));
        // Neither rejected input changed the $6,000 set earlier.
        assertEquals("chat: Current threshold: $6,000", run("magnet threshold"));
    }

    @Test
    void startShowsBroadcastBossBarAndHud() {
        assertTrue(run("magnet start").startsWith("chat: 🧲 MAGNET CHALLENGE STARTED! Whatever your crosshair is aimed at (within 3 blocks)"));
        // run and last() both read the newest message, so this single broadcast both starts and
        // ends as checked.
        assertTrue(last().endsWith("Goal: $1,000,000"));
        assertEquals("Radius 3m — $0 / $5,000", plain(bar().getTitle()));
        // The stub bar starts at 1, so this 0 was set by the plug-in.
        assertEquals(0, bar().getProgress());
        assertEquals(List.of(steve), bar().getPlayers());
        ticks(1);
        // The action bar appears only after a tick, so it comes from a scheduled task; all ten
        // cells are empty at $0.
        assertEquals("$0 ░░░░░░░░░░ $1,000,000", hud());
    }

    @Test
    void blockInRayFliesToPlayerAndPays() {
        run("magnet start");
        block(2, Material.DIRT);
        // The dirt lasts four ticks and is taken on the fifth.
        ticks(4);
        assertEquals(Material.DIRT, world.getType(2, 65, 0));
        ticks(1);
        assertEquals(Material.AIR, world.getType(2, 65, 0));
        ticks(2);
        // Two ticks after leaving the world the block arrives; the pickup sound is the only thing
        // sent after the start broadcast.
        assertEquals(List.of("sound: ENTITY_EXPERIENCE_ORB_PICKUP"), seen().subList(1, seen().size()));
        var label = world.getEntities().stream().filter(e -> e instanceof TextDisplay).map(e -> (TextDisplay) e).findFirst().orElseThrow();
        // Dirt is worth $1.
        assertEquals("+$1", PlainTextComponentSerializer.plainText().serialize(label.text()));
        ticks(1);
        assertTrue(hud().startsWith("$1 "));
        // The label is present at tick 7, still alive at tick 21 and gone at tick 22, fifteen
        // ticks later.
        ticks(13);
        assertFalse(label.isDead());
        ticks(1);
        assertTrue(label.isDead());
        assertEquals(0, displays());
    }

    @Test
    void mobInRayIsPulledAndFoodAnimalFeeds() {
        steve.setFoodLevel(10);
        steve.setSaturation(19);
        run("magnet start");
        LivingEntity cow = world.spawnEntity(new Location(world, 3, 64, 0), EntityType.COW);
        ticks(5);
        // The cow's box runs from y 64 to 65.8 and so crosses the ray at 65.62; gravity off marks
        // it as being pulled.
        assertFalse(cow.hasGravity());
        ticks(5);
        assertTrue(cow.isDead());
        assertTrue(seen().contains("sound: ENTITY_PLAYER_BURP"));
        // The cow gives 3 food, raising it from 10 to 13, and plays the burp sound.
        assertEquals(13, steve.getFoodLevel());
        assertEquals(20, steve.getSaturation());
        world.spawnEntity(new Location(world, 3, 64, 0), EntityType.ZOMBIE);
        ticks(10);
        // $250 is the cow's $50 plus the zombie's $200; the other-world test's $201 prices the
        // zombie.
        assertTrue(hud().startsWith("$250 "));
        assertEquals(13, steve.getFoodLevel());
    }

    // Pulls fly to the first online player; one in another world arrives at once.
    @Test
    void pullsFromAnotherWorldPayTheFirstPlayer() {
        World nether = server.createWorld();
        server.addPlayer("Alex", new Location(nether, 0.5, 64, 0.5, -90, 0));
        run("magnet start");
        nether.setType(2, 65, 0, Material.DIRT);
        LivingEntity zombie = nether.spawnEntity(new Location(nether, 3, 64, 0), EntityType.ZOMBIE);
        ticks(7);
        // Both are taken within 7 ticks, and no display appears in the nether world.
        assertEquals(Material.AIR, nether.getType(2, 65, 0));
        assertTrue(zombie.isDead());
        assertTrue(nether.getEntities().stream().noneMatch(e -> e instanceof Display));
        // Paid to Steve, the first player online: dirt $1 plus zombie $200.
        assertTrue(hud().startsWith("$201 "));
    }

    @Test
    void radiusGrowsAtFirstTier() {
        run("magnet start");
        block(3, Material.DIAMOND_ORE);
        // x 6 lies outside radius 3 but inside radius 6, so the stone waits for the tier.
        block(6, Material.STONE);
        ticks(9);
        assertTrue(seen().containsAll(List.of("chat: 🧲 MAGNET RADIUS INCREASED! Now pulling from 6 blocks away!",
                "title: RADIUS UP! / 6 blocks", "sound: ENTITY_PLAYER_LEVELUP")));
        // The next tier is at $20,000.
        assertEquals("Radius 6m — $5,000 / $20,000", plain(bar().getTitle()));
        assertEquals(Material.STONE, world.getType(6, 65, 0));
        ticks(1);
        // The wider reach takes the stone on tick 10.
        assertEquals(Material.AIR, world.getType(6, 65, 0));
    }

    @Test
    void reachingThresholdWins() {
        // Two ores make $10,000, which passes the $6,000 threshold.
        collectTwoOres("6000");
        assertTrue(seen().containsAll(List.of("chat: ★ Steve REACHED $6,000! ★",
                "title: $6,000! / CHALLENGE COMPLETE!", "sound: UI_TOAST_CHALLENGE_COMPLETE")));
        assertTrue(bar().getPlayers().isEmpty());
        assertNothingMorePulled();
    }

    @Test
    void resetWhileRunning() {
        run("magnet start");
        block(3, Material.DIAMOND_ORE);
        ticks(10);
        block(2, Material.DIRT);
        // x 5 is beyond radius 3; the cow is pulled only because the $5,000 ore raised the radius
        // to 6.
        LivingEntity cow = world.spawnEntity(new Location(world, 5, 64, 0), EntityType.COW);
        ticks(5);
        // The block and its tag in flight, and the "+$5,000" label, which stays its 15 ticks.
        assertEquals(3, displays());
        assertFalse(cow.hasGravity());
        assertEquals("chat: Magnet Challenge reset back to $0.", run("magnet reset"));
        // Reset removes the block and tag in flight; the +$5,000 label remains.
        assertEquals(1, displays());
        // Released mobs get their gravity back.
        assertTrue(cow.hasGravity());
        ticks(1);
        assertTrue(hud().startsWith("$0 "));
        assertEquals("Radius 3m — $0 / $5,000", plain(bar().getTitle()));
    }

    @Test
    void stopEndsTheChallenge() {
        run("magnet start");
        block(2, Material.DIRT);
        ticks(10);
        // The $1 is the dirt.
        assertEquals("chat: Magnet Challenge stopped. Final balance: $1.", run("magnet stop"));
        assertTrue(bar().getPlayers().isEmpty());
        // Stop sets the action bar to empty text.
        assertEquals("", steve.actionBar);
        assertNothingMorePulled();
    }

    @Test
    void neverPullsAirLavaPlayersOrBeyondRadius() {
        run("magnet start");
        block(2, Material.LAVA);
        block(4, Material.DIAMOND_ORE);
        // Twenty ticks is four times what dirt at x 2 needs.
        ticks(20);
        assertEquals(Material.LAVA, world.getType(2, 65, 0));
        // x 4 is past radius 3 on the ray.
        assertEquals(Material.DIAMOND_ORE, world.getType(4, 65, 0));
        // Steve himself is never pulled.
        assertFalse(steve.isDead());
        assertTrue(hud().startsWith("$0 "));
    }

    @Test
    void unlistedBlockIsWorthOneAndUnlistedMobTwentyFive() {
        run("magnet start");
        block(2, Material.GLASS);
        world.spawnEntity(new Location(world, 3, 64, 0), EntityType.BAT);
        ticks(15);
        // Glass $1 plus bat $25.
        assertTrue(hud().startsWith("$26 "));
    }

    @Test
    void bossBarProgressWithinTierAndMaxRadius() {
        collectTwoOres("10000000");
        // $10,000 sits a third of the way through the 6-block tier: (10,000 − 5,000) / (20,000 −
        // 5,000).
        assertEquals(1.0 / 3, bar().getProgress(), 1e-9);
        for (int i = 0; i < 7; i++) {
            // Placed ten ticks apart at x 2; the checks below show they carry the radius to its
            // 24-block maximum.
            block(2, Material.DRAGON_EGG);
            ticks(10);
        }
        assertEquals("MAX RADIUS (24 blocks)", plain(bar().getTitle()));
        // At the top tier the bar stays full.
        assertEquals(1, bar().getProgress());
    }
}
