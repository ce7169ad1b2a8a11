/*
 * Runs a server-wide "magnet" challenge as a Bukkit plugin: the /magnet command starts, stops or
 * resets it, or sets its money goal. While it runs, a one-tick repeating task casts each online
 * player's view ray every fifth tick. It turns hit blocks into small flying block displays with
 * price tags, and it makes living non-player entities near the ray weightless. Each tick it moves
 * both kinds toward the first online player and adds their value to one shared balance on arrival.
 * It widens the scan radius at fixed balance tiers and ends the run once the balance reaches the
 * goal. The balance, radius, tier and the two in-flight lists are one set of state shared by all
 * players, and start, reset, stop and the win all rebuild or clear it.
 */
package com.draberel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class DrabeRel extends JavaPlugin implements Listener {

    /**
     * Only the starting value of goal; the threshold subcommand overwrites goal, and start and
     * reset leave it unchanged.
     */
    private static final long DEFAULT_GOAL = 1_000_000L;
    private long goal = DEFAULT_GOAL;
    /**
     * The radius starts at 3 and grows by RADIUS_STEP for each tier crossed, so after all seven
     * tiers it is 3 + 7 * 3 = 24 blocks.
     */
    private static final int BASE_RADIUS = 3;
    private static final int RADIUS_STEP = 3;
    /**
     * Balance thresholds in ascending order; radiusTierIndex points at the next one to reach, and
     * an index equal to the length means the maximum radius.
     */
    private static final long[] RADIUS_TIERS = {
            5_000L, 20_000L, 50_000L, 100_000L, 250_000L, 500_000L, 1_000_000L
    };
    /**
     * Ticks between crosshair scans, counted down by scanCountdown in tick.
     */
    private static final int SCAN_INTERVAL_TICKS = 5;
    private static final int MAX_CAPTURES_PER_SCAN = 200;
    /**
     * Caps on the two in-flight lists, checked before each ray sample, so a scan stops adding
     * blocks or mobs once its list is full.
     */
    private static final int MAX_IN_FLIGHT = 300;
    private static final int MAX_MOBS_IN_FLIGHT = 30;
    /**
     * Blocks per tick for block displays, which are teleported, while MOB_PULL_SPEED is applied as
     * a velocity each tick.
     */
    private static final double FLY_SPEED = 0.6;
    private static final double MOB_PULL_SPEED = 0.6;
    /**
     * A pull is collected once it is this close to the target point, one block above the player's
     * feet.
     */
    private static final double COLLECT_DISTANCE = 1.3;
    private static final NumberFormat FMT =
            NumberFormat.getIntegerInstance(Locale.US);

    private boolean active = false;
    private long balance = 0;
    private BukkitTask tickTask;
    private int scanCountdown = SCAN_INTERVAL_TICKS;
    private int scanRadius = BASE_RADIUS;
    private int radiusTierIndex = 0;
    /**
     * Lower bound of the current tier, used only to scale the boss bar's progress between two
     * thresholds.
     */
    private long radiusPreviousGoal = 0;
    private BossBar radiusBar;
    private final List<Pull> inFlight = new ArrayList<>();
    private final List<MobPull> mobsInFlight = new ArrayList<>();

    /**
     * One flying block: the scaled display and its price tag are moved and removed together, and
     * the value is fixed when the block is grabbed.
     */
    private static class Pull {
        final BlockDisplay display;
        final TextDisplay tag;
        final Material type;
        final long value;
        Pull(BlockDisplay d, TextDisplay t, Material mat, long value) {
            this.display = d;
            this.tag = t;
            this.type = mat;
            this.value = value;
        }
    }

    /**
     * One pulled mob and the value it pays on collection; it has no gravity until collected or
     * cleared.
     */
    private static class MobPull {
        final LivingEntity entity;
        final long value;
        MobPull(LivingEntity e, long v) {
            this.entity = e;
            this.value = v;
        }
    }

    /**
     * Prices per block material, filled by v; a material listed twice would keep its last value.
     */
    private static final Map<Material, Long> VALUES = new HashMap<>();
    static {
        v(1,  Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT, Material.ROOTED_DIRT,
                Material.MYCELIUM, Material.PODZOL);
        v(2,  Material.GRAVEL, Material.SAND, Material.RED_SAND);
        v(3,  Material.CLAY, Material.SANDSTONE, Material.RED_SANDSTONE);
        v(5,  Material.STONE, Material.COBBLESTONE, Material.STONE_BRICKS);
        v(6,  Material.ANDESITE, Material.DIORITE, Material.GRANITE);
        v(8,  Material.OAK_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG, Material.SPRUCE_LOG,
                Material.DARK_OAK_LOG, Material.ACACIA_LOG, Material.MANGROVE_LOG, Material.CHERRY_LOG,
                Material.OAK_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES, Material.SPRUCE_LEAVES,
                Material.DARK_OAK_LEAVES, Material.ACACIA_LEAVES, Material.MANGROVE_LEAVES,
                Material.CHERRY_LEAVES, Material.AZALEA_LEAVES);
        v(2,  Material.WATER);
        v(10, Material.ICE, Material.SNOW_BLOCK, Material.POWDER_SNOW);
        v(15, Material.MAGMA_BLOCK, Material.BASALT, Material.BLACKSTONE);
        v(20, Material.PRISMARINE, Material.SEA_LANTERN);
        v(100, Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE, Material.COAL_BLOCK);
        v(250, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
                Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE);
        v(400, Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE);
        v(600, Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
                Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE);
        v(1000, Material.NETHER_QUARTZ_ORE, Material.NETHER_GOLD_ORE);
        v(5000, Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
                Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
                Material.ANCIENT_DEBRIS);
        v(2000, Material.GLOWSTONE, Material.SHROOMLIGHT);
        v(3000, Material.OBSIDIAN, Material.CRYING_OBSIDIAN);
        v(15000, Material.DIAMOND_BLOCK, Material.IRON_BLOCK);
        v(20000, Material.EMERALD_BLOCK, Material.GOLD_BLOCK);
        v(30000, Material.NETHERITE_SCRAP);
        v(50000, Material.BEACON);
        v(75000, Material.NETHERITE_BLOCK);
        v(250000, Material.DRAGON_EGG);
    }

    private static void v(long val, Material... mats) {
        for (Material m : mats) VALUES.put(m, val);
    }

    // Air and lava are never pulled; unlisted blocks are worth 1.
    private static long blockValue(Material m) {
        if (m.isAir() || m == Material.LAVA) return 0;
        return VALUES.getOrDefault(m, 1L);
    }

    /**
     * Prices per living entity type; types not listed pay 25 through mobValue.
     */
    private static final Map<EntityType, Long> MOB_VALUES = new HashMap<>();
    static {
        mv(50,  EntityType.COW, EntityType.PIG, EntityType.SHEEP, EntityType.CHICKEN,
                EntityType.RABBIT, EntityType.HORSE, EntityType.VILLAGER);
        mv(200, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER,
                EntityType.CAVE_SPIDER, EntityType.DROWNED, EntityType.HUSK, EntityType.STRAY);
        mv(500, EntityType.ENDERMAN, EntityType.WITCH, EntityType.SLIME, EntityType.SILVERFISH);
        mv(1000, EntityType.BLAZE, EntityType.GHAST, EntityType.MAGMA_CUBE, EntityType.PILLAGER, EntityType.VINDICATOR);
        mv(2000, EntityType.WITHER_SKELETON, EntityType.PIGLIN_BRUTE, EntityType.EVOKER, EntityType.PHANTOM);
        mv(5000, EntityType.IRON_GOLEM, EntityType.RAVAGER, EntityType.WARDEN);
        mv(250000, EntityType.WITHER);
        mv(500000, EntityType.ENDER_DRAGON);
    }

    private static void mv(long val, EntityType... types) {
        for (var t : types) MOB_VALUES.put(t, val);
    }

    private static long mobValue(EntityType t) {
        return MOB_VALUES.getOrDefault(t, 25L);
    }

    /**
     * Collecting one of these types also feeds the collecting player in advanceMobFlights.
     */
    private static final Set<EntityType> FOOD_ANIMALS = Set.of(
            EntityType.COW, EntityType.PIG,
            EntityType.SHEEP, EntityType.CHICKEN,
            EntityType.RABBIT);
    private static final int FOOD_RESTORE = 3;
    private static final float SATURATION_RESTORE = 2f;

    /**
     * Registers this plugin as its own listener and installs the /magnet executor; the subcommand
     * is matched case-insensitively, and a missing one falls to the help message.
     */
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("magnet").setExecutor((sender, cmd, label, args) -> {
            String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
            switch (sub) {
                case "start" -> start();
                case "stop" -> stop();
                case "reset" -> reset();
                case "threshold" -> {
                    if (args.length < 2) {
                        sender.sendMessage("§7Current threshold: §e$" + FMT.format(goal));
                    } else {
                        try {
                            // Example: "/magnet threshold 5000" sets goal to 5000, "0" or "-5" is
                            // refused, and "5k" or a number beyond long range throws and prints
                            // usage.
                            long t = Long.parseLong(args[1]);
                            if (t <= 0) {
                                sender.sendMessage("§cThreshold must be a positive number.");
                            } else {
                                goal = t;
                                sender.sendMessage("§7Threshold set to §e$" + FMT.format(goal) + "§7.");
                            }
                        } catch (NumberFormatException e) {
                            sender.sendMessage("§cUsage: /magnet threshold <amount>");
                        }
                    }
                }
                default -> sender.sendMessage("§7Use §f/magnet start§7, §f/magnet stop§7, §f/magnet reset§7, or §f/magnet threshold <amount>§7.");
            }
            // Returning true in every branch means Bukkit never prints the command's own usage
            // text.
            return true;
        });
    }

    /**
     * Tears down the tick task, boss bar and in-flight pulls so no displays or weightless mobs are
     * left behind when the plugin unloads.
     */
    @Override
    public void onDisable() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (radiusBar != null) {
            radiusBar.removeAll();
            radiusBar = null;
        }
        clearFlights();
        HandlerList.unregisterAll(this);
    }

    /**
     * Begins a fresh run: it zeroes the balance and radius state and clears old pulls before
     * scheduling, so a second start restarts the run instead of stacking on it.
     */
    private void start() {
        active = true;
        balance = 0;
        scanCountdown = SCAN_INTERVAL_TICKS;
        scanRadius = BASE_RADIUS;
        radiusTierIndex = 0;
        radiusPreviousGoal = 0;
        clearFlights();
        // Cancelling first keeps a single timer; two timers would run tick twice per tick and
        // double every speed.
        if (tickTask != null) tickTask.cancel();
        // A delay of 0 and a period of 1 run tick on every server tick from now on.
        tickTask = getServer().getScheduler().runTaskTimer(this, this::tick, 0L, 1L);
        if (radiusBar == null) {
            // The bar is created once and reused across runs; removeAll then adds only the players
            // online at this moment.
            radiusBar = getServer().createBossBar("", BarColor.PURPLE, BarStyle.SOLID);
        }
        radiusBar.removeAll();
        getServer().getOnlinePlayers().forEach(radiusBar::addPlayer);
        updateRadiusBar();
        broadcast("§b§l🧲 MAGNET CHALLENGE STARTED! §r§7Whatever your crosshair is aimed at (within "
                + scanRadius + " blocks) flies over automatically. Goal: §e§l$" + FMT.format(goal));
    }

    /**
     * Ends the run without resetting the balance, so the final figure can be reported; the bar
     * object is kept but shown to nobody.
     */
    private void stop() {
        active = false;
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (radiusBar != null) radiusBar.removeAll();
        clearFlights();
        // Sending an empty action bar clears the HUD text that updateHud kept refreshing.
        getServer().getOnlinePlayers().forEach(p -> p.sendActionBar(Component.empty()));
        broadcast("§7Magnet Challenge stopped. Final balance: §e$" + FMT.format(balance) + "§7.");
    }

    /**
     * Zeroes the balance and radius tiers but leaves active and the tick task alone, so a running
     * challenge continues from $0. Blocks already turned to air by clearFlights' removed pulls
     * stay air.
     */
    private void reset() {
        balance = 0;
        scanRadius = BASE_RADIUS;
        radiusTierIndex = 0;
        radiusPreviousGoal = 0;
        clearFlights();
        broadcast("§7Magnet Challenge reset back to §f$0§7.");
    }

    /**
     * Shows progress toward the next radius tier, scaled between the previous and the next
     * threshold.
     */
    private void updateRadiusBar() {
        if (radiusBar == null) return;
        if (radiusTierIndex >= RADIUS_TIERS.length) {
            radiusBar.setProgress(1.0);
            radiusBar.setTitle("§d§lMAX RADIUS §7(" + scanRadius + " blocks)");
            return;
        }
        long tierGoal = RADIUS_TIERS[radiusTierIndex];
        double span = tierGoal - radiusPreviousGoal;
        // Example: previous 5,000, tier goal 20,000 and balance 12,500 give (12,500 - 5,000) /
        // 15,000 = 0.5; the clamp keeps the value in the 0 to 1 range the boss bar accepts.
        double pct = span <= 0 ? 1.0 : Math.max(0, Math.min(1, (balance - radiusPreviousGoal) / span));
        radiusBar.setProgress(pct);
        radiusBar.setTitle("§d§lRadius " + scanRadius + "m §7— §e$" + FMT.format(balance)
                + " §7/ §e$" + FMT.format(tierGoal));
    }

    /**
     * Advances at most one tier per call, so a single large collection that passes several
     * thresholds widens the radius by one step now and by one more on each later collection.
     */
    private void checkRadiusUpgrade(Player p) {
        if (radiusTierIndex >= RADIUS_TIERS.length) return;
        if (balance < RADIUS_TIERS[radiusTierIndex]) return;
        radiusPreviousGoal = RADIUS_TIERS[radiusTierIndex];
        radiusTierIndex++;
        scanRadius += RADIUS_STEP;
        broadcast("§d§l🧲 MAGNET RADIUS INCREASED! §r§7Now pulling from §d§l" + scanRadius + " blocks §7away!");
        p.sendTitle("§d§lRADIUS UP!", "§f" + scanRadius + " §7blocks", 5, 40, 10);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
    }

    /**
     * Removes both display entities of every flying block and gives pulled mobs that are still
     * alive their gravity back; the blocks they came from are not restored.
     */
    private void clearFlights() {
        for (Pull p : inFlight) {
            p.display.remove();
            p.tag.remove();
        }
        inFlight.clear();
        for (MobPull m : mobsInFlight) {
            if (!m.entity.isDead()) m.entity.setGravity(true);
        }
        mobsInFlight.clear();
    }

    /**
     * Each tick runs scan, HUD, block flights, mob flights and then the bar in that order; a win
     * inside advanceFlights clears both lists, so advanceMobFlights then returns at once.
     */
    private void tick() {
        if (!active) return;

        // Pre-decrementing from 5 makes a scan happen on the fifth tick after start and every
        // fifth tick after that.
        if (--scanCountdown <= 0) {
            scanCountdown = SCAN_INTERVAL_TICKS;
            for (Player p : getServer().getOnlinePlayers()) scanCrosshair(p);
        }

        for (Player p : getServer().getOnlinePlayers()) updateHud(p);
        advanceFlights();
        advanceMobFlights();
        updateRadiusBar();
    }

    // Walks along the view ray in half-block steps, grabbing blocks and nearby mobs.
    private void scanCrosshair(Player p) {
        if (inFlight.size() >= MAX_IN_FLIGHT && mobsInFlight.size() >= MAX_MOBS_IN_FLIGHT) return;
        var world = p.getWorld();
        Location eye = p.getEyeLocation();
        var dir = eye.getDirection().normalize();
        int captured = 0;
        final double step = 0.5;
        // Example: at radius 3 the samples are at 0.5, 1.0 ... 3.0 blocks, six points in all. Two
        // samples inside the same block pull it only once, because the first sets it to air and
        // the second reads value 0.
        for (double t = 0.5; t <= scanRadius; t += step) {
            Location sample = eye.clone().add(dir.clone().multiply(t));

            if (inFlight.size() < MAX_IN_FLIGHT) {
                Block b = sample.getBlock();
                long value = blockValue(b.getType());
                if (value > 0) {
                    startPull(p, b, value);
                    captured++;
                }
            }

            if (mobsInFlight.size() < MAX_MOBS_IN_FLIGHT) {
                // A 1.5-block box around each sample; boxes of neighbouring samples overlap, so
                // alreadyPulling stops a mob from being added twice.
                for (Entity e : world.getNearbyEntities(sample, 0.75, 0.75, 0.75)) {
                    if (e instanceof LivingEntity le && !(e instanceof Player) && !alreadyPulling(le)) {
                        le.setGravity(false);
                        mobsInFlight.add(new MobPull(le, mobValue(le.getType())));
                        // This break only leaves the entity loop, and the size check above then
                        // skips mob capture for the remaining samples.
                        if (mobsInFlight.size() >= MAX_MOBS_IN_FLIGHT) break;
                    }
                }
            }

            if (captured >= MAX_CAPTURES_PER_SCAN) break;
        }
    }

    /**
     * Replaces the block with air and spawns a 0.3-scale display of the same material at its
     * centre, plus a green price tag half a block above it, and records both as one Pull.
     */
    private void startPull(Player p, Block b, long value) {
        // The type must be read before setType clears the block, or the display and Pull would
        // record air.
        Material type = b.getType();
        Location start = b.getLocation().add(0.5, 0.5, 0.5);
        b.setType(Material.AIR);

        BlockDisplay d = b.getWorld().spawn(start, BlockDisplay.class, bd -> {
            bd.setBlock(type.createBlockData());
            // Scaling the unit block model to 0.3 and shifting it by -0.15 on each axis centres
            // the small cube on the display's position.
            bd.setTransformation(new Transformation(
                    new Vector3f(-0.15f, -0.15f, -0.15f),
                    new AxisAngle4f(0, 0, 0, 0),
                    new Vector3f(0.3f, 0.3f, 0.3f),
                    new AxisAngle4f(0, 0, 0, 0)));
        });

        TextDisplay tag = b.getWorld().spawn(start.clone().add(0, 0.5, 0), TextDisplay.class, td -> {
            td.text(Component.text("$" + FMT.format(value))
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.BOLD, true));
            td.setBillboard(Display.Billboard.CENTER);
            td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            td.setShadowed(true);
            td.setSeeThrough(true);
            td.setDefaultBackground(false);
            // The tag is set not to persist with the chunk, while the block display keeps the
            // default.
            td.setPersistent(false);
            td.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 0),
                    new Vector3f(0.3f, 0.3f, 0.3f),
                    new AxisAngle4f(0, 0, 0, 0)));
        });

        inFlight.add(new Pull(d, tag, type, value));
    }

    /**
     * Linear search using equals; the list is capped at MAX_MOBS_IN_FLIGHT, so this stays short.
     */
    private boolean alreadyPulling(LivingEntity e) {
        for (MobPull m : mobsInFlight) if (m.entity.equals(e)) return true;
        return false;
    }

    private void advanceMobFlights() {
        if (mobsInFlight.isEmpty()) return;
        // Every pull, from any player's scan, flies to and pays the first online player; one in
        // another world arrives at once. With nobody online the mobs stay put until someone joins.
        Player p = getServer().getOnlinePlayers().stream().findFirst().orElse(null);
        if (p == null) return;
        // Aiming one block above the feet lands the mobs near the player's body.
        Location target = p.getLocation().add(0, 1, 0);

        // Collected pulls are gathered first and removed after the loop, because removing from
        // mobsInFlight while iterating it would throw ConcurrentModificationException.
        List<MobPull> collected = new ArrayList<>();
        for (MobPull m : mobsInFlight) {
            // A mob that died on the way is still collected and still pays its full value.
            if (m.entity.isDead()) { collected.add(m); continue; }
            Location cur = m.entity.getLocation();
            double dist = cur.getWorld() == target.getWorld() ? cur.distance(target) : 0;
            if (dist <= COLLECT_DISTANCE) { collected.add(m); continue; }
            Vector dir = target.toVector().subtract(cur.toVector()).normalize();
            // The velocity is reset every tick toward the player's current position, so the mob
            // follows a moving player; with gravity off it does not fall between ticks.
            m.entity.setVelocity(dir.multiply(MOB_PULL_SPEED));
        }
        for (MobPull m : collected) {
            mobsInFlight.remove(m);
            var type = m.entity.getType();
            if (!m.entity.isDead()) { m.entity.setGravity(true); m.entity.remove(); }
            balance += m.value;
            showGain(p, m.value);
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.6f, 1.5f);
            if (FOOD_ANIMALS.contains(type)) {
                // Example: food 18 plus FOOD_RESTORE 3 is capped at 20, and saturation likewise
                // gains 2 up to 20.
                p.setFoodLevel(Math.min(20, p.getFoodLevel() + FOOD_RESTORE));
                p.setSaturation(Math.min(20, p.getSaturation() + SATURATION_RESTORE));
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.6f, 1.0f);
            }
            checkRadiusUpgrade(p);
            // triggerWin has already cleared mobsInFlight, so returning here drops the remaining
            // collected entries without paying them.
            if (balance >= goal) { triggerWin(p); return; }
        }
    }

    /**
     * Moves flying blocks toward the first online player by teleport, then pays and removes each
     * one within collect distance.
     */
    private void advanceFlights() {
        if (inFlight.isEmpty()) return;
        // As with mobs, every block flies to the first online player, whoever aimed at it, and
        // one in another world arrives at once.
        Player p = getServer().getOnlinePlayers().stream().findFirst().orElse(null);
        if (p == null) return;
        Location target = p.getLocation().add(0, 1, 0);

        List<Pull> collected = new ArrayList<>();
        for (Pull pull : inFlight) {
            // A display removed by something else is still collected, so its value is not lost.
            if (pull.display.isDead()) {
                collected.add(pull);
                continue;
            }

            Location cur = pull.display.getLocation();
            double dist = cur.getWorld() == target.getWorld() ? cur.distance(target) : 0;

            if (dist <= COLLECT_DISTANCE) {
                collected.add(pull);
                continue;
            }

            Vector dir = target.toVector().subtract(cur.toVector()).normalize();
            // Taking the smaller of speed and distance stops a block from overshooting; example:
            // at 1.5 blocks it moves 0.6 to 0.9 and is collected on the next tick.
            double moveDist = Math.min(FLY_SPEED, dist);
            Location next = cur.add(dir.multiply(moveDist));
            pull.display.teleport(next);
            // The tag follows at the same half-block offset used in startPull.
            pull.tag.teleport(next.clone().add(0, 0.5, 0));
        }

        for (Pull pull : collected) {
            inFlight.remove(pull);
            pull.display.remove();
            pull.tag.remove();
            balance += pull.value;
            showGain(p, pull.value);
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.6f, 1.5f);
            checkRadiusUpgrade(p);
            // Reaching the goal ends the run at once; the remaining collected pulls were already
            // removed from the world by clearFlights inside triggerWin.
            if (balance >= goal) {
                triggerWin(p);
                return;
            }
        }
    }

    // Floating "+$amount" label above the player, removed after 15 ticks.
    private void showGain(Player p, long earned) {
        // The label is spawned 2.2 blocks above the player's feet, at 0.4 scale.
        Location loc = p.getLocation().add(0, 2.2, 0);
        var world = loc.getWorld();
        if (world == null) return;

        Component text = Component.text("+$" + FMT.format(earned))
                .color(NamedTextColor.AQUA)
                .decoration(TextDecoration.BOLD, true);

        TextDisplay td = world.spawn(loc, TextDisplay.class, d -> {
            d.text(text);
            d.setBillboard(Display.Billboard.CENTER);
            d.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            d.setShadowed(true);
            d.setSeeThrough(true);
            d.setDefaultBackground(false);
            d.setPersistent(false);
            d.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 0),
                    new Vector3f(0.4f, 0.4f, 0.4f),
                    new AxisAngle4f(0, 0, 0, 0)));
        });
        // The label is a plain entity, so this delayed removal is the only thing that clears it.
        getServer().getScheduler().runTaskLater(this, td::remove, 15L);
    }

    private void updateHud(Player p) {
        // goal is always positive, since the threshold command rejects 0 and below, so this
        // division is defined. The progress is capped at 1 once the balance passes the goal.
        double pct = Math.min(1.0, (double) balance / goal);
        int filled = (int) (pct * 10);
        StringBuilder bar = new StringBuilder("§b");
        // Filled segments always come first, so once the first empty segment switches to §7 every
        // segment after it stays gray.
        for (int i = 0; i < 10; i++) bar.append(i < filled ? "█" : "§7░");
        String hud = "§e$" + FMT.format(balance) + " §r" + bar + " §e$" + FMT.format(goal);
        p.sendActionBar(Component.text(hud));
    }

    /**
     * Runs the same teardown as stop but keeps the balance and leaves the last HUD text on screen,
     * then announces the winner with a title and sound to everyone online.
     */
    private void triggerWin(Player winner) {
        active = false;
        if (tickTask != null) { tickTask.cancel(); tickTask = null; }
        if (radiusBar != null) radiusBar.removeAll();
        clearFlights();
        broadcast("§6§l★ " + winner.getName() + " REACHED $" + FMT.format(goal) + "! ★");
        getServer().getOnlinePlayers().forEach(p -> {
            // The title fades in over 5 ticks, stays 100 and fades out over 20.
            p.sendTitle("§6§l$" + FMT.format(goal) + "!", "§e§lCHALLENGE COMPLETE!", 5, 100, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
        });
    }

    /**
     * Sends the section-sign formatted text to every player through the server's broadcast.
     */
    private void broadcast(String msg) {
        getServer().broadcast(Component.text(msg));
    }
}
