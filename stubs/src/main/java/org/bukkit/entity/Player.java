// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {
    /** What the player was sent, in order: "chat: ...", "title: ... / ..." and "sound: ...". */
    public final List<String> received = new ArrayList<>();
    /** The action bar's text as last sent. */
    public String actionBar = "";
    private final String name;
    private int foodLevel = 20;
    private float saturation = 5;

    public Player(String name) {
        super(EntityType.PLAYER);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Eye height is fixed at 1.62; a real player's is lower while sneaking.
     */
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public void sendMessage(String message) {
        received.add("chat: " + message);
    }

    public void sendActionBar(Component message) {
        actionBar = PlainTextComponentSerializer.plainText().serialize(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        received.add("title: " + title + " / " + subtitle);
    }

    /**
     * Only the sound's name is kept; location, volume and pitch are ignored.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        received.add("sound: " + sound);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
