// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public class TextDisplay extends Display {
    private Component text = Component.empty();

    public TextDisplay() {
        super(EntityType.TEXT_DISPLAY);
    }

    public Component text() {
        return text;
    }

    public void text(Component text) {
        this.text = text;
    }

    /**
     * Keeps nothing; Paper stores it for getBackgroundColor.
     */
    public void setBackgroundColor(Color background) {
    }

    public void setShadowed(boolean shadowed) {
    }

    public void setSeeThrough(boolean seeThrough) {
    }

    public void setDefaultBackground(boolean defaultBackground) {
    }
}
