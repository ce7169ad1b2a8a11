// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { CENTER }

    private Billboard billboard;
    private Transformation transformation;

    public Display(EntityType type) {
        super(type);
    }

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }
}
