// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.command;

public class PluginCommand {
    private final String name;
    private CommandExecutor executor;

    public PluginCommand(String name) {
        this.name = name;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
