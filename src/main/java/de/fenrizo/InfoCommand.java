/*
 * Handles the /chunks command and its tab completion. onCommand checks for reload first, then
 * requires a player with fenrizo.use. It dispatches on the first argument, and any word that is
 * not a subcommand is taken as a land name for the info view. The info view prints player-wide
 * claim and playtime lines, then describes each visible land: chunk usage, cooldown locks, upkeep
 * and owner inactivity. skip and gift buy off a land's earliest lock after a separate confirm
 * step. queue and watch add per-player chunk entries to plugin.store, each capped by config.
 */
package de.fenrizo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.angeschossen.lands.api.framework.limit.Limit;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

final class InfoCommand implements CommandExecutor, TabCompleter {
    /**
     * Offered as first-argument completions alongside the names of the player's visible lands.
     */
    private static final List<String> SUBS =
            List.of("top", "skip", "gift", "queue", "watch", "pvp", "reload");
    private final FenriZo plugin;

    InfoCommand(FenriZo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reload is handled before the player check, so the console can also run it, given
        // fenrizo.admin.
        if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("fenrizo.admin")) {
                plugin.send(sender, plugin.cfgMsg("no-permission"));
                return true;
            }
            plugin.reload();
            plugin.send(sender, plugin.cfgMsg("reloaded"));
            return true;
        }
        if (!(sender instanceof Player p)) {
            plugin.send(sender, plugin.cfgMsg("players-only"));
            return true;
        }
        if (!p.hasPermission("fenrizo.use")) {
            plugin.send(p, plugin.cfgMsg("no-permission"));
            return true;
        }
        // With no arguments, the key is "" and falls to info, which then shows all visible lands;
        // any unrecognised first word also falls to info, which treats it as a land name.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "top" -> top(p);
            case "skip" -> skip(p, args, false);
            case "gift" -> skip(p, args, true);
            case "queue" -> queue(p, args);
            case "watch" -> watch(p, args);
            case "pvp" -> pvp(p, args);
            default -> info(p, args);
        }
        return true;
    }

    private void pvp(Player p, String[] args) {
        // All pvp subcommands require fenrizo.admin.
        if (!allowed(p, "admin")) return;
        // The second argument picks the action; a missing or unknown one prints the usage line.
        switch (args.length < 2 ? "" : args[1].toLowerCase(Locale.ROOT)) {
            case "pos1" -> {
                plugin.pvp.setPos1(p);
                plugin.send(p, "&aPunkt 1 gesetzt.");
            }
            case "pos2" -> {
                plugin.pvp.setPos2(p);
                plugin.send(p, "&aPunkt 2 gesetzt.");
            }
            case "create" -> {
                if (args.length < 3) {
                    plugin.send(p, "&cNutzung: /chunks pvp create <Name>");
                    return;
                }
                // create returns null on success, otherwise an error text that is shown in red.
                String err = plugin.pvp.create(p, args[2]);
                plugin.send(p, err == null ? "&aPvP-Region &e" + args[2] + " &aerstellt." : "&c" + err);
            }
            case "delete" -> {
                if (args.length < 3) {
                    plugin.send(p, "&cNutzung: /chunks pvp delete <Name>");
                    return;
                }
                plugin.send(p, plugin.pvp.delete(args[2]) ? "&aRegion geloescht." : "&cRegion nicht gefunden.");
            }
            case "list" -> {
                // With no regions, the notice is sent and the following forEach prints nothing.
                if (plugin.pvp.all().isEmpty()) plugin.send(p, "&7Keine PvP-Regionen vorhanden.");
                plugin.pvp.all().values().forEach(r -> p.sendMessage(plugin.line(
                        "&8- &e" + r.name() + " &7(" + r.world() + ": " + r.minX() + "," + r.minZ()
                                + " bis " + r.maxX() + "," + r.maxZ() + ")")));
            }
            default -> plugin.send(p, "&7/chunks pvp pos1 | pos2 | create <Name> | delete <Name> | list");
        }
    }

    /**
     * Checks fenrizo.<perm>; on refusal, sends the no-permission message and returns false, so
     * callers only need to return.
     */
    private boolean allowed(Player p, String perm) {
        if (p.hasPermission("fenrizo." + perm)) return true;
        plugin.send(p, plugin.cfgMsg("no-permission"));
        return false;
    }

    /**
     * Scans every land linearly with a case-insensitive name comparison and returns the first
     * match, or null.
     */
    private Land findLand(String name) {
        for (Land l : plugin.lands.getLands()) if (l.getName().equalsIgnoreCase(name)) return l;
        return null;
    }

    /**
     * Counts the owner or any trusted player as a member.
     */
    private static boolean isMember(Land land, UUID uuid) {
        return uuid.equals(land.getOwnerUID()) || land.isTrusted(uuid);
    }

    private void info(Player p, String[] args) {
        List<Land> shown = plugin.visibleLands(p.getUniqueId());
        if (args.length >= 1) {
            // Joining all arguments with spaces lets multi-word names match, e.g. "/chunks Mein
            // Land" looks for "Mein Land". Only visible lands are searched, so any other land
            // reports land-not-found.
            String wanted = String.join(" ", args);
            shown = shown.stream().filter(l -> l.getName().equalsIgnoreCase(wanted)).toList();
            if (shown.isEmpty()) {
                plugin.send(p, plugin.cfgMsg("land-not-found"));
                return;
            }
        } else if (shown.isEmpty()) {
            plugin.send(p, plugin.cfgMsg("no-land"));
            return;
        }

        // Vom Spieler geclaimte Chunks (Limit "player_chunks").
        LandPlayer lp = plugin.lands.getLandPlayer(p.getUniqueId());
        // If the Lands player or the "player_chunks" limit is unavailable, the whole claim section
        // is skipped silently.
        if (lp != null) {
            Limit limit = Limit.getById("player_chunks");
            if (limit != null) {
                // A negative limit is displayed as "unbegrenzt".
                int lim = lp.getLimit(limit);
                p.sendMessage(plugin.line("&8&m      &r &aDeine Chunks &8&m      "));
                p.sendMessage(plugin.line("&7Von dir geclaimt: &e" + lp.getChunksClaimed().size()
                        + " &7/ &e" + (lim < 0 ? "unbegrenzt" : lim)));
            }
        }

        // Spielzeit-Bonus nur einmal, nicht pro Land (gilt fuer die Person).
        playtimeLine(p, "player_chunks", "Naechster Chunk durch Spielzeit");
        // Each playtime line appears only when playtimeReward returns a reward for that limit.
        playtimeLine(p, "land_size", "Naechster Land-Chunk durch Spielzeit");

        for (Land land : shown) {
            describe(p, land);
        }
        p.sendMessage(plugin.line("&8Mehr: &7/chunks top | skip | gift | queue | watch"));
    }

    private void playtimeLine(Player p, String limit, String title) {
        // A negative max means no cap is shown: earned 3 with max 10 prints "(Bonus bisher:
        // 3/10)", with max -1 it prints "(Bonus bisher: 3)".
        FenriZo.Reward r = plugin.playtimeReward(p.getUniqueId(), limit);
        if (r == null) return;
        p.sendMessage(plugin.line("&7" + title + ": &e" + TimeUtil.format(r.remainingMs())
                + " &7Online-Zeit &8(Bonus bisher: " + r.earned()
                + (r.max() >= 0 ? "/" + r.max() : "") + ")"));
    }

    private void describe(Player p, Land land) {
        int max = land.getMaxChunks();
        int size = land.getChunksAmount();
        String id = FenriZo.landId(land);
        // Uses the same lock list as the placeholder; the first entry is treated as the next slot
        // to be freed.
        List<Long> locked = plugin.cooldownActive() ? plugin.store.active(id) : List.of();
        long now = System.currentTimeMillis();

        p.sendMessage(plugin.line("&8&m      &r &a" + land.getName() + " &8&m      "));
        // A max of zero or less is treated as no limit, and then the free and locked counts are
        // omitted.
        if (max <= 0) {
            p.sendMessage(plugin.line("&7Chunks: &e" + size + " &7(kein Limit)"));
        } else {
            p.sendMessage(plugin.line("&7Chunks: &e" + size + " &7/ &e" + max
                    + " &8| &7Frei: &a" + plugin.freeSlots(land)
                    + (locked.isEmpty() ? "" : " &8| &7Gesperrt: &c" + locked.size())));
        }

        if (plugin.cooldownActive()) {
            if (locked.isEmpty()) {
                p.sendMessage(plugin.line("&7Gesperrte Slots: &akeine"));
            } else {
                long first = locked.get(0);
                p.sendMessage(plugin.line("&7Naechster Chunk wieder frei in: &e"
                        + TimeUtil.format(first - now) + " &8(" + FenriZo.fmt(first) + ")"));
                if (locked.size() > 1) {
                    StringBuilder sb = new StringBuilder("&7Danach: ");
                    locked.stream().skip(1).limit(4)
                            .forEach(t -> sb.append("&e").append(TimeUtil.format(t - now)).append("&7, "));
                    // Drops the trailing comma and space left after the last time.
                    sb.setLength(sb.length() - 2);
                    p.sendMessage(plugin.line(sb + (locked.size() > 5 ? " ..." : "")));
                }
                // The shown price uses the first lock's remaining time, the same basis skip
                // charges on.
                if (plugin.getConfig().getBoolean("skip.enabled", true)) {
                    p.sendMessage(plugin.line("&7Sofort freischalten: &e/chunks skip &7(Preis: &e"
                            + price(first - now) + "&7)"));
                }
            }
        }

        double upkeep = land.getUpkeepCosts();
        if (upkeep > 0) {
            long next = plugin.nextUpkeep();
            double balance = land.getBalance();
            p.sendMessage(plugin.line("&7Upkeep: &e" + money(upkeep) + " &7pro Zyklus, naechster Einzug in &e"
                    + TimeUtil.format(next - now) + " &8(" + FenriZo.fmt(next) + ")"));
            // Only warns when the land's balance cannot cover one upkeep cycle.
            if (balance < upkeep) {
                // Zusatzinfo aus der Lands-Konfiguration (optional).
                String risk = "";
                YamlConfiguration lc = plugin.landsConfig();
                if (lc != null && lc.getBoolean("upkeep.unclaim", false)
                        && lc.getDouble("upkeep.per-chunk", 0) > 0) {
                    // The number of chunks at risk is the shortfall divided by the per-chunk cost,
                    // rounded up and capped at the land size: upkeep 100, balance 30 and per-chunk
                    // 20 give ceil(70/20) = 4, or 3 if the land has only 3 chunks.
                    int lost = (int) Math.min(size,
                            Math.ceil((upkeep - balance) / lc.getDouble("upkeep.per-chunk")));
                    risk = " - " + lost + " Chunk(s) wuerden verloren gehen!";
                }
                p.sendMessage(plugin.line("&cGuthaben (" + money(balance)
                        + ") reicht nicht fuer den Upkeep." + risk));
            }
        }

        // Null or negative remaining time means no inactivity line is printed.
        Long inactive = plugin.inactivityRemaining(land);
        if (inactive != null && inactive >= 0) {
            // An online owner replaces the countdown with "Besitzer online".
            boolean ownerOnline = land.getOwnerUID() != null
                    && Bukkit.getPlayer(land.getOwnerUID()) != null;
            p.sendMessage(plugin.line("&7Inaktivitaet des Besitzers: "
                    + (ownerOnline ? "&aBesitzer online"
                    : "&eLand gilt in &c" + TimeUtil.format(inactive) + " &eals inaktiv")));
        }
    }

    /**
     * Two decimals with a German decimal comma and no grouping, e.g. 1234.5 becomes "1234,50".
     */
    private static String money(double v) {
        return String.format(Locale.GERMANY, "%.2f", v);
    }

    private void top(Player p) {
        // The list length comes from top.size (default 10); entries are numbered from 1.
        int n = plugin.getConfig().getInt("top.size", 10);
        p.sendMessage(plugin.line("&8&m      &r &aTop-Lands nach Chunks &8&m      "));
        int i = 1;
        for (Land l : plugin.top(n)) {
            p.sendMessage(plugin.line("&e#" + (i++) + " &7" + l.getName() + " &8- &a"
                    + l.getChunksAmount() + " Chunks"));
        }
    }

    private String price(long remainingMs) {
        return money(priceValue(remainingMs));
    }

    /**
     * Price is hours remaining times the hourly rate, raised to at least the minimum. With the
     * defaults, 90 minutes costs 37.5, which becomes 50, and 5 hours costs 125. A zero or negative
     * remaining time costs the minimum.
     */
    private double priceValue(long remainingMs) {
        double perHour = plugin.getConfig().getDouble("skip.price-per-hour", 25.0);
        double min = plugin.getConfig().getDouble("skip.min-price", 50.0);
        return Math.max(min, (remainingMs / 3_600_000.0) * perHour);
    }

    private void skip(Player p, String[] args, boolean gift) {
        if (!allowed(p, gift ? "gift" : "skip")) return;
        if (!plugin.getConfig().getBoolean("skip.enabled", true) || !plugin.cooldownActive()) {
            plugin.send(p, "&cDiese Funktion ist deaktiviert.");
            return;
        }
        // A trailing "confirm" is stripped, and the words between the subcommand and it form the
        // land name: "skip Mein Land confirm" gives name "Mein Land", while "skip confirm" gives
        // no name with confirm set.
        boolean confirm = args.length > 1 && args[args.length - 1].equalsIgnoreCase("confirm");
        int end = confirm ? args.length - 1 : args.length;
        String name = end > 1 ? String.join(" ", List.of(args).subList(1, end)) : null;

        Land land;
        if (name != null) {
            land = findLand(name);
        } else {
            if (gift) {
                plugin.send(p, "&cNutzung: /chunks gift <Land> [confirm]");
                return;
            }
            // Without a name, skip picks the first of the player's lands that has active locks.
            land = plugin.landsOf(p.getUniqueId()).stream()
                    .filter(l -> !plugin.store.active(FenriZo.landId(l)).isEmpty())
                    .findFirst().orElse(null);
            if (land == null) {
                plugin.send(p, "&aDu hast keine gesperrten Slots.");
                return;
            }
        }
        // skip requires membership, while gift may target any land; both unknown and non-member
        // lands get the same not-found reply.
        if (land == null || (!gift && !isMember(land, p.getUniqueId()))) {
            plugin.send(p, plugin.cfgMsg("land-not-found"));
            return;
        }

        List<Long> locked = plugin.store.active(FenriZo.landId(land));
        if (locked.isEmpty()) {
            plugin.send(p, "&e" + land.getName() + " &ahat keine gesperrten Slots.");
            return;
        }
        // Price is recomputed from the current time on each call, so the confirmed price can
        // differ from the earlier preview.
        long remaining = locked.get(0) - System.currentTimeMillis();
        double price = priceValue(remaining);

        // Bezahlquelle: "LAND" zieht von der Landkasse, "PLAYER"/sonst vom Spieler.
        // Geschenke kommen immer aus der eigenen Tasche.
        boolean fromLand = !gift && "LAND".equalsIgnoreCase(plugin.getConfig().getString("skip.payment", "PLAYER"));
        // Paying from the land's balance is limited to the land owner.
        if (fromLand && !p.getUniqueId().equals(land.getOwnerUID())) {
            plugin.send(p, "&cNur der Besitzer darf aus der Landkasse zahlen.");
            return;
        }
        // Player payment goes through Vault, so without it the purchase cannot proceed.
        if (!fromLand && plugin.vault == null) {
            plugin.send(p, "&cDafuer wird Vault mit einem Economy-Plugin benoetigt.");
            return;
        }

        // Without confirm, only the price is shown and nothing is charged or unlocked.
        if (!confirm) {
            plugin.send(p, "&7Slot in &e" + land.getName() + " &7(noch &e" + TimeUtil.format(remaining)
                    + "&7) freischalten fuer &e" + money(price) + (fromLand ? " &7aus der Landkasse" : "")
                    + "&7. Bestaetigen: &e/chunks " + (gift ? "gift " : "skip ") + land.getName() + " confirm");
            return;
        }
        if (fromLand) {
            if (land.getBalance() < price) {
                plugin.send(p, "&cDie Landkasse hat nicht genug Guthaben.");
                return;
            }
            land.setBalance(land.getBalance() - price);
        } else if (plugin.vault.balance(p) < price || !plugin.vault.withdraw(p, price)) {
            plugin.send(p, "&cDu hast nicht genug Geld.");
            return;
        }
        // Erst bezahlen, dann freischalten.
        if (!plugin.store.removeEarliest(FenriZo.landId(land))) {
            // Nichts freigeschaltet: der Preis geht zurueck.
            if (fromLand) land.setBalance(land.getBalance() + price);
            else plugin.vault.deposit(p, price);
            plugin.send(p, "&cDer Slot ist inzwischen von selbst frei geworden.");
            return;
        }
        plugin.send(p, "&aSlot in &e" + land.getName() + " &afreigeschaltet (&e" + money(price) + " &abezahlt).");
        // For gifts, the land's online members are told who unlocked the slot; the payer already
        // got the line above.
        if (gift) {
            for (Player m : plugin.onlineMembers(land)) {
                plugin.send(m, "&a" + p.getName() + " hat einen Chunk-Slot fuer &e" + land.getName()
                        + " &afreigeschaltet!");
            }
        }
    }

    private void queue(Player p, String[] args) {
        if (!allowed(p, "queue")) return;
        // "list" and "clear" are reserved words here, so a land literally named so cannot be
        // chosen as the single argument.
        String arg = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        if (arg.equals("list")) {
            listEntries(p, LockStore.Kind.QUEUE, "Warteschlange");
            return;
        }
        if (arg.equals("clear")) {
            plugin.send(p, "&7" + plugin.store.removeAll(LockStore.Kind.QUEUE, p.getUniqueId())
                    + " Eintraege entfernt.");
            return;
        }
        // Words after "queue" name the target land; otherwise the player's primary land is used.
        // The player must be a member either way.
        Land land = args.length > 1 ? findLand(String.join(" ", List.of(args).subList(1, args.length)))
                : plugin.primaryLand(p.getUniqueId());
        if (land == null || !isMember(land, p.getUniqueId())) {
            plugin.send(p, plugin.cfgMsg("land-not-found"));
            return;
        }
        World w = p.getWorld();
        // Shifting the block coordinate right by 4 gives the chunk coordinate and floors
        // negatives, e.g. block 37 gives chunk 2 and block -1 gives chunk -1.
        int cx = p.getLocation().getBlockX() >> 4;
        int cz = p.getLocation().getBlockZ() >> 4;
        // Already claimed chunks cannot be queued; the message points to watch instead.
        if (plugin.lands.getLandByUnloadedChunk(w, cx, cz) != null) {
            plugin.send(p, "&cDieser Chunk ist schon geclaimt. Mit &e/chunks watch &ckannst du ihn beobachten.");
            return;
        }
        List<LockStore.Entry> mine = plugin.store.entries(LockStore.Kind.QUEUE).stream()
                .filter(e -> e.player().equals(p.getUniqueId())).toList();
        // The cap counts all of this player's queue entries across every land, default 3.
        if (mine.size() >= plugin.getConfig().getInt("queue.max", 3)) {
            plugin.send(p, "&cDeine Warteschlange ist voll (&e/chunks queue clear&c).");
            return;
        }
        // Rejects a second entry for the same world and chunk.
        if (mine.stream().anyMatch(e -> e.at(w.getName(), cx, cz))) {
            plugin.send(p, "&cDieser Chunk ist schon in deiner Warteschlange.");
            return;
        }
        plugin.store.add(LockStore.Kind.QUEUE, new LockStore.Entry(
                p.getUniqueId(), FenriZo.landId(land), w.getName(), cx, cz, 0L));
        // Zero free slots means the claim waits for a slot; any other value, including a negative
        // one, gets the "soon" message.
        int free = plugin.freeSlots(land);
        plugin.send(p, "&aChunk &e" + cx + ", " + cz + " &avorgemerkt fuer &e" + land.getName() + "&a. "
                + (free == 0
                ? "Er wird geclaimt, sobald ein Slot frei wird (du musst dafuer online sein)."
                : "Er wird in Kuerze geclaimt."));
    }

    /**
     * Mirrors queue, but requires the chunk to be claimed and records the holding land's id
     * instead of a target land.
     */
    private void watch(Player p, String[] args) {
        if (!allowed(p, "watch")) return;
        String arg = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        if (arg.equals("list")) {
            listEntries(p, LockStore.Kind.WATCH, "Watchlist");
            return;
        }
        if (arg.equals("clear")) {
            plugin.send(p, "&7" + plugin.store.removeAll(LockStore.Kind.WATCH, p.getUniqueId())
                    + " Eintraege entfernt.");
            return;
        }
        World w = p.getWorld();
        int cx = p.getLocation().getBlockX() >> 4;
        int cz = p.getLocation().getBlockZ() >> 4;
        Land holder = plugin.lands.getLandByUnloadedChunk(w, cx, cz);
        if (holder == null) {
            plugin.send(p, "&cDieser Chunk ist frei - du kannst ihn direkt claimen oder mit &e/chunks queue &avormerken.");
            return;
        }
        List<LockStore.Entry> mine = plugin.store.entries(LockStore.Kind.WATCH).stream()
                .filter(e -> e.player().equals(p.getUniqueId())).toList();
        // The cap counts all of this player's watch entries, default 5.
        if (mine.size() >= plugin.getConfig().getInt("watch.max", 5)) {
            plugin.send(p, "&cDeine Watchlist ist voll (&e/chunks watch clear&c).");
            return;
        }
        if (mine.stream().anyMatch(e -> e.at(w.getName(), cx, cz))) {
            plugin.send(p, "&cDen beobachtest du schon.");
            return;
        }
        plugin.store.add(LockStore.Kind.WATCH, new LockStore.Entry(
                p.getUniqueId(), FenriZo.landId(holder), w.getName(), cx, cz, 0L));
        plugin.send(p, "&aDu wirst benachrichtigt, sobald Chunk &e" + cx + ", " + cz
                + " &a(Land &e" + holder.getName() + "&a) frei wird.");
    }

    private void listEntries(Player p, LockStore.Kind kind, String title) {
        // Only the caller's own entries are listed; a land id that no longer resolves shows as
        // "?".
        List<LockStore.Entry> mine = plugin.store.entries(kind).stream()
                .filter(e -> e.player().equals(p.getUniqueId())).toList();
        p.sendMessage(plugin.line("&8&m      &r &a" + title + " &8&m      "));
        if (mine.isEmpty()) p.sendMessage(plugin.line("&7(leer)"));
        for (LockStore.Entry e : mine) {
            Land land = plugin.landById(e.landId());
            p.sendMessage(plugin.line("&e" + e.world() + " " + e.x() + ", " + e.z()
                    + " &8- &7Land: &e" + (land == null ? "?" : land.getName())));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String alias, String[] args) {
        if (!(s instanceof Player p)) return List.of();
        // The last argument, lowercased, is the prefix every suggestion must match.
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            out.addAll(SUBS);
            plugin.visibleLands(p.getUniqueId()).forEach(l -> out.add(l.getName()));
        } else {
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "skip", "gift" -> {
                    out.add("confirm");
                    plugin.visibleLands(p.getUniqueId()).forEach(l -> out.add(l.getName()));
                }
                // List and clear are offered only directly after queue or watch.
                case "queue", "watch" -> out.addAll(args.length == 2 ? List.of("list", "clear") : List.of());
                case "pvp" -> {
                    if (args.length == 2) out.addAll(List.of("pos1", "pos2", "create", "delete", "list"));
                    else if (args[1].equalsIgnoreCase("delete")) out.addAll(plugin.pvp.names());
                }
                default -> {
                }
            }
            // Queue also gets land names at every position after the first, in addition to what
            // the switch added.
            if (args[0].equalsIgnoreCase("queue")) {
                plugin.visibleLands(p.getUniqueId()).forEach(l -> out.add(l.getName()));
            }
        }
        // Case-insensitive prefix filter over all collected suggestions.
        return out.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }
}
