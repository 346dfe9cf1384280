// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/** A player known to the stand-in server; it stays known after quitting. The public fields are host state. */
public final class Player extends CommandSender implements Entity, OfflinePlayer {
    private final UUID uuid;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    public Location location;
    public boolean online;
    public boolean op;
    public long lastSeen;
    public int playTicks;

    public Player(String name, Location location) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public long getLastSeen() {
        return lastSeen;
    }

    @Override
    public int getStatistic(Statistic statistic) {
        return playTicks;
    }

    /** Host: quitting ends the session and drops its attachments. */
    public void leave() {
        online = false;
        lastSeen = System.currentTimeMillis();
        attachments.clear();
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) throw new IllegalArgumentException("Attachment is not attached");
    }

    /** The newest attachment that sets the node wins; else the plugin.yml default, given op. */
    @Override
    public boolean hasPermission(String node) {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(node);
            if (value != null) return value;
        }
        return Bukkit.getServer().permissionDefault(node, op);
    }
}
