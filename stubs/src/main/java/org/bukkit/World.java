// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class World {
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + " " + y + " " + z, type);
    }

    /** The live entities; remove() takes an entity out. */
    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        try {
            return addEntity(type.getDeclaredConstructor().newInstance(), at, setup);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public LivingEntity spawnEntity(Location at, EntityType type) {
        return addEntity(new LivingEntity(type), at, e -> { });
    }

    /** Places a new entity, as spawn does; the server adds its players this way. */
    public <T extends Entity> T addEntity(T entity, Location at, Consumer<? super T> setup) {
        entity.teleport(at);
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    /**
     * The entities whose box overlaps the box of the given half-extents around at: a living
     * entity stands in a 0.6 wide, 1.8 high box from its feet, any other entity is a point.
     */
    public List<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        var c = at.toVector();
        for (Entity e : entities) {
            var f = e.getLocation().toVector();
            double half = e instanceof LivingEntity ? 0.3 : 0, height = e instanceof LivingEntity ? 1.8 : 0;
            if (Math.abs(f.getX() - c.getX()) <= dx + half && Math.abs(f.getZ() - c.getZ()) <= dz + half
                    && f.getY() <= c.getY() + dy && f.getY() + height >= c.getY() - dy) found.add(e);
        }
        return found;
    }
}
