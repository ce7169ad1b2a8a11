// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

// How a display looks is the client's business, so its looks are not kept here.
public class Display extends Entity {
    public enum Billboard { CENTER }

    public Display(EntityType type) {
        super(type);
    }

    public void setBillboard(Billboard billboard) {
    }

    public void setTransformation(Transformation transformation) {
    }
}
