// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, PluginCommand command, String label, String[] args);
}
