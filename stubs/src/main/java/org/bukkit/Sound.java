// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_BURP, UI_TOAST_CHALLENGE_COMPLETE
}
