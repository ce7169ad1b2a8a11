// Stand-in for the Paper/Bukkit server API, which no registry here serves.
// It also does the host's part: loading a plug-in, dispatching commands and running game ticks.
package org.bukkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final List<World> worlds = new ArrayList<>(List.of(new World()));
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    public World createWorld() {
        worlds.add(new World());
        return worlds.get(worlds.size() - 1);
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player addPlayer(String name, Location at) {
        return at.getWorld().addEntity(new Player(name), at, players::add);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    public List<BossBar> getBossBars() {
        return bossBars;
    }

    public void broadcast(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        players.forEach(p -> p.sendMessage(text));
    }

    /**
     * Loads a plug-in as a server does: reads plugin.yml from the loader, registers the commands it
     * declares, creates the class that main names and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        var declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        var plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this);
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Runs a command line such as "magnet threshold 500"; false when no plug-in declares it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(java.util.Locale.ROOT));
        if (command == null) return false;
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** One game tick: the due scheduler tasks, then every entity moves by its velocity, which dies away. */
    public void tick() {
        scheduler.tick();
        for (World world : worlds) {
            for (Entity e : List.copyOf(world.getEntities())) {
                e.teleport(e.getLocation().add(e.getVelocity()));
                e.setVelocity(e.getVelocity().multiply(0.5));
            }
        }
    }

    public void shutdown() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }
}
