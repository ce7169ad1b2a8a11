// Stand-in for the Minecraft server that hosts the plug-in, which no registry here serves: one
// empty world and one player, driven by lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class Main {
    private static final String LINES = "lines: /command, setblock X Y Z MATERIAL, summon ENTITY_TYPE X Y Z, "
            + "tp X Y Z YAW PITCH, tick N, stop";
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final Server server = new Server();
    private final World world = server.getWorlds().get(0);
    private final Player player = server.addPlayer("Steve", new Location(world, 0.5, 64, 0.5));
    private int shown, ticks;
    private String actionBar = "", bossBar = "(none)";

    // Takes the plug-in jar.
    public static void main(String[] args) throws Exception {
        new Main().run(new File(args[0]));
    }

    private void run(File pluginJar) throws Exception {
        server.loadPlugin(new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, Main.class.getClassLoader()));
        OUT.println("Steve is at 0.5 64 0.5 facing +Z. " + LINES);
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equalsIgnoreCase("stop"); ) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                OUT.println("error: " + e.getMessage() + "; " + LINES);
            }
            show();
        }
        server.shutdown();
        show();
        OUT.println("server stopped");
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            // An unknown command prints an error line here, where a server would answer the
            // player.
            if (!server.dispatchCommand(player, line.substring(1))) OUT.println("error: unknown command " + line);
            return;
        }
        String[] w = line.toUpperCase(Locale.ROOT).split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "SETBLOCK" -> world.setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                    Material.valueOf(w[4]));
            case "SUMMON" -> world.spawnEntity(at(w, 2, 0, 0), EntityType.valueOf(w[1]));
            case "TP" -> player.teleport(at(w, 1, Float.parseFloat(w[4]), Float.parseFloat(w[5])));
            case "TICK" -> {
                // Ticks run back to back with no wait, where a Minecraft server paces them at 20 a
                // second.
                for (int n = Integer.parseInt(w[1]); n > 0; n--) {
                    server.tick();
                    ticks++;
                    show();
                }
            }
            default -> throw new IllegalArgumentException("unknown line '" + line + "'");
        }
    }

    private Location at(String[] w, int i, float yaw, float pitch) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]),
                Double.parseDouble(w[i + 2]), yaw, pitch);
    }

    // Prints what the player was sent since the last call, and the action bar and the boss bar
    // where they changed.
    private void show() {
        while (shown < player.received.size()) print(player.received.get(shown++));
        if (!player.actionBar.equals(actionBar)) print("action bar: " + (actionBar = player.actionBar));
        String bar = server.getBossBars().stream().filter(b -> b.getPlayers().contains(player))
                .map(b -> b.getTitle() + " (" + Math.round(b.getProgress() * 100) + "%)").findFirst().orElse("(none)");
        if (!bar.equals(bossBar)) print("boss bar: " + (bossBar = bar));
    }

    private void print(String s) {
        OUT.println("[tick " + ticks + "] " + s.replaceAll("§.", ""));
    }
}
