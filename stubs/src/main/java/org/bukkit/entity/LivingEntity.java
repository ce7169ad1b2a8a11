// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.entity;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType type) {
        super(type);
    }
}
