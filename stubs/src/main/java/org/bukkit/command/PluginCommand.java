// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.command;

import java.util.List;

/** A command named in plugin.yml; the stand-in server hands each call on to its executor. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
