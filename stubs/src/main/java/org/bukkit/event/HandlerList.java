// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.event;

import java.util.HashSet;
import java.util.Set;

public class HandlerList {
    /** The listeners that a plugin manager has registered. */
    public static final Set<Listener> REGISTERED = new HashSet<>();

    public static void unregisterAll(Listener listener) {
        REGISTERED.remove(listener);
    }
}
