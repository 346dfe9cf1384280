// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Prints each message as "[Name] text" without colour codes and keeps it for tests. */
public abstract class CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();

    protected CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(Component message) {
        String text = LegacyComponentSerializer.legacySection().serialize(message).replaceAll("\u00a7.", "");
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    /** Host: every message received so far. */
    public List<String> messages() {
        return messages;
    }

    public abstract boolean hasPermission(String node);
}
