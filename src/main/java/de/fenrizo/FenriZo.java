/*
 * Bukkit plugin that works with the Lands API to put a cooldown on unclaims. Each regular unclaim
 * stores an expiry time in the shared LockStore, and a claim is cancelled while current chunks
 * plus active locks reach the land's maximum. A repeating tick every 30 seconds announces locks
 * that expired, runs queued claims (at most one per land per tick) and reports watched chunks that
 * became free. Join reminders combine free slots, the next lock expiry and an upkeep forecast read
 * from Lands' own config files. onEnable creates the store before events are registered, and
 * onDisable saves it.
 */
package de.fenrizo;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.applicationframework.util.ULID;
import me.angeschossen.lands.api.events.ChunkDeleteEvent;
import me.angeschossen.lands.api.events.ChunkPreClaimEvent;
import me.angeschossen.lands.api.events.land.DeleteReason;
import me.angeschossen.lands.api.events.memberholder.MemberHolderUpkeepEvent;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.memberholder.MemberHolder;
import me.angeschossen.lands.api.player.LandPlayer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class FenriZo extends JavaPlugin implements Listener {

    /**
     * Day.month and hour:minute without a year; used only by fmt.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd.MM. HH:mm");
    /**
     * Multiplied by 20 server ticks per second when scheduled, so 30 seconds becomes 600 ticks.
     */
    private static final long TICK_SECONDS = 30L;

    LandsIntegration lands;
    LockStore store;
    VaultHook vault;
    PvpRegions pvp;

    /**
     * Set by reload; a negative value marks an invalid duration, and cooldownActive treats zero or
     * less as disabled.
     */
    private long cooldownMillis;
    /**
     * Lower edge of the window that notifyExpiredLocks checks. Locks that expired before this
     * start value are never announced.
     */
    private long lastTick = System.currentTimeMillis();

    @Override
    public void onEnable() {
        // Writes the bundled config first, so reload below reads real values on first start.
        saveDefaultConfig();
        lands = LandsIntegration.of(this);
        // The store reads data.yml in its constructor, so locks and queue entries from earlier
        // runs exist before any event arrives.
        store = new LockStore(getDataFolder(), getLogger());
        reload();

        // vault stays null without the Vault plugin. The check below also catches a null result
        // from create.
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            vault = VaultHook.create();
        }
        if (vault == null) {
            getLogger().info("Vault/Economy nicht gefunden: Bezahlung nur aus der Landkasse moeglich, /chunks gift ist deaktiviert.");
        }
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ChunkExpansion(this).register();
        }

        // PvP-Regionen verzoegert registrieren und aktualisieren.
        this.pvp = new PvpRegions(this, getDataFolder(), getLogger());
        // Registered and refreshed 100 ticks (5 seconds) after enable rather than immediately.
        getServer().getScheduler().runTaskLater(this, () -> {
            getServer().getPluginManager().registerEvents(pvp, this);
            pvp.refreshAll();
        }, 100L);

        getServer().getPluginManager().registerEvents(this, this);
        InfoCommand command = new InfoCommand(this);
        PluginCommand cmd = getCommand("chunks");
        if (cmd != null) {
            cmd.setExecutor(command);
            cmd.setTabCompleter(command);
        }
        // First tick after 100 ticks, then every 600 ticks.
        getServer().getScheduler().runTaskTimer(this, this::tick, 5L * 20L, TICK_SECONDS * 20L);
    }

    @Override
    public void onDisable() {
        // Null checks cover an enable that failed before these fields were set. save also drops
        // expired locks.
        if (pvp != null) pvp.shutdown();
        if (store != null) store.save();
    }

    void reload() {
        reloadConfig();
        // A parse result below zero is treated as invalid; the default is "24h".
        this.cooldownMillis = TimeUtil.parse(getConfig().getString("unclaim-cooldown.duration", "24h"));
        if (cooldownMillis < 0) {
            getLogger().warning("unclaim-cooldown.duration ist ungueltig, Cooldown wird deaktiviert.");
        }
    }

    boolean cooldownActive() {
        // Both the flag and a positive duration are required, so an invalid duration turns the
        // cooldown off even when it is enabled.
        return getConfig().getBoolean("unclaim-cooldown.enabled", true) && cooldownMillis > 0;
    }

    long cooldownMillis() {
        return cooldownMillis;
    }

    // ---- Allgemeine Hilfsmethoden ----

    Component line(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    void send(CommandSender to, String text) {
        to.sendMessage(line(getConfig().getString("messages.prefix", "") + text));
    }

    /**
     * Looks up messages.<key> and falls back to the key itself. repl holds placeholder/value
     * pairs; an unpaired trailing element is ignored because the loop needs i+1 in range. Example:
     * cfgMsg("claim-blocked", "%time%", "2h") replaces every %time%.
     */
    String cfgMsg(String key, String... repl) {
        String text = getConfig().getString("messages." + key, key);
        for (int i = 0; i + 1 < repl.length; i += 2) {
            text = text.replace(repl[i], repl[i + 1]);
        }
        return text;
    }

    static String landId(Land land) {
        return land.getULID().toString();
    }

    Land landById(String id) {
        // Any parse or lookup exception yields null, and callers treat null as a deleted land.
        try {
            return lands.getLandByULID(ULID.fromString(id));
        } catch (RuntimeException e) {
            return null; // ungueltige ID oder Land nicht auffindbar
        }
    }

    /** Alle Lands, auf denen der Spieler Owner oder Trusted ist (Owner zuerst). */
    List<Land> landsOf(UUID uuid) {
        List<Land> out = new ArrayList<>();
        for (Land l : lands.getLands()) {
            if (uuid.equals(l.getOwnerUID()) || l.isTrusted(uuid)) out.add(l);
        }
        // The key is false for owned lands, and false sorts before true, so owned lands come
        // first, each group ordered by name.
        out.sort(Comparator.comparing((Land l) -> !uuid.equals(l.getOwnerUID()))
                .thenComparing(Land::getName));
        return out;
    }

    /** Eigene Lands bevorzugt; erst wenn keine vorhanden, Trusted-Lands. */
    List<Land> visibleLands(UUID uuid) {
        List<Land> all = landsOf(uuid);
        List<Land> own = all.stream().filter(l -> uuid.equals(l.getOwnerUID())).toList();
        // Returns only owned lands when there are any; otherwise all trusted lands.
        return own.isEmpty() ? all : own;
    }

    /** Hauptland: eigenes Land vor Trusted-Land. */
    Land primaryLand(UUID uuid) {
        List<Land> l = landsOf(uuid);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Frei claimbare Chunk-Slots (mit projizierter Cooldown-Belegung); -1 = unbegrenzt. */
    int freeSlots(Land land) {
        int max = land.getMaxChunks();
        // A maximum of zero or less means unlimited, reported as -1.
        if (max <= 0) return -1;
        int locked = cooldownActive() ? store.active(landId(land)).size() : 0;
        // Example: max 10, 7 chunks and 2 active locks gives 1 free slot; with 4 locks the result
        // -1 is clamped to 0.
        return Math.max(0, max - land.getChunksAmount() - locked);
    }

    /** Online-Mitglieder eines Lands (Player oder LandPlayer). */
    List<Player> onlineMembers(Land land) {
        List<Player> out = new ArrayList<>();
        // Entries can be Player or LandPlayer; other types, and LandPlayers without an online
        // Player, are skipped.
        for (Object o : land.getOnlinePlayers()) {
            if (o instanceof Player p) out.add(p);
            else if (o instanceof LandPlayer lp && lp.getPlayer() != null) out.add(lp.getPlayer());
        }
        return out;
    }

    List<Land> top(int n) {
        List<Land> all = new ArrayList<>(lands.getLands());
        // Sorted by chunk count, highest first, on a fresh copy; n above the size is clamped.
        all.sort(Comparator.comparingInt(MemberHolder::getChunksAmount).reversed());
        return all.subList(0, Math.min(n, all.size()));
    }

    static String fmt(long millis) {
        // Interpreted in the server's default time zone.
        return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    // ---- Unclaim-Cooldown ----

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onUnclaim(ChunkDeleteEvent e) {
        // MONITOR with ignoreCancelled records only unclaims that actually happen. Land deletions
        // and non-default reasons add no lock. The unclaim type is compared by its string form.
        if (cooldownActive()
                && e.getReason() == DeleteReason.DEFAULT
                && !"LAND_DELETION".equals(String.valueOf(e.getUnclaimType()))) {
            LandPlayer lp = e.getLandPlayer();
            Player p = lp == null ? null : lp.getPlayer();
            if (p != null && p.hasPermission("fenrizo.bypass")) return;
            // One lock per unclaimed chunk, ending cooldownMillis from now. It is also added when
            // the event has no player.
            store.add(landId(e.getLand()), System.currentTimeMillis() + cooldownMillis);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClaim(ChunkPreClaimEvent e) {
        // With enforce off, locks are still recorded but claims are not blocked.
        if (!cooldownActive() || !getConfig().getBoolean("unclaim-cooldown.enforce", true)) return;
        LandPlayer lp = e.getLandPlayer();
        Player p = lp == null ? null : lp.getPlayer();
        if (p != null && p.hasPermission("fenrizo.bypass")) return;

        Land land = e.getLand();
        int max = land.getMaxChunks();
        if (max <= 0) return;
        int size = land.getChunksAmount();
        List<Long> locked = store.active(landId(land));
        // Blocks only when the land is under its maximum but the locks fill the rest. Example: max
        // 10, 8 chunks, 3 locks gives 11 ≥ 10, so the claim is cancelled.
        if (size < max && size + locked.size() >= max) {
            e.setCancelled(true);
            if (p != null) {
                // Picks, from the ascending list, the lock whose expiry frees the first slot.
                // Example: max 10, 8 chunks, locks [a, b, c] gives index 1, so b. After a expires,
                // 8+2 still reaches 10; after b, 8+1 = 9 leaves room.
                long next = locked.get(Math.max(0, size + locked.size() - max))
                        - System.currentTimeMillis();
                send(p, cfgMsg("claim-blocked", "%time%", TimeUtil.format(next)));
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onUpkeep(MemberHolderUpkeepEvent e) {
        // Zeitpunkt des letzten Upkeeps merken (hoechstens alle 10 Minuten neu).
        long now = System.currentTimeMillis();
        // The 10-minute gap means many upkeep events in one run write data.yml only once, because
        // each update saves the file.
        if (now - store.lastUpkeep() > 10 * 60_000L) {
            store.lastUpkeep(now);
        }
    }

    // ---- Join-Erinnerungen: freie Slots + drohender Upkeep ----

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (!getConfig().getBoolean("join-reminder.enabled", true)) return;
        final Player p = e.getPlayer();
        // Delayed 3 seconds (60 ticks); joinSummary checks again that the player is still online.
        Bukkit.getScheduler().runTaskLater(this, () -> joinSummary(p), 3L * 20L);
    }

    private void joinSummary(Player p) {
        if (!p.isOnline() || !p.hasPermission("fenrizo.use")) return;
        long now = System.currentTimeMillis();
        // Hours converted to milliseconds; the default 48 gives 172,800,000.
        long warnMs = (long) (getConfig().getDouble("join-reminder.upkeep-warning-hours", 48) * 3_600_000L);

        for (Land land : landsOf(p.getUniqueId())) {
            // Freie Slots
            int free = freeSlots(land);
            if (free > 0 && land.getMaxChunks() > 0) {
                send(p, "&aIn &e" + land.getName() + " &asind &e" + free
                        + " &afreie Chunk-Slots verfuegbar.");
            }
            // Naechster Slot in X
            List<Long> locked = cooldownActive() ? store.active(landId(land)) : List.of();
            // active sorts ascending, so index 0 is the earliest expiry.
            if (!locked.isEmpty()) {
                send(p, "&7" + land.getName() + ": naechster Slot frei in &e"
                        + TimeUtil.format(locked.get(0) - now));
            }
            // Zu wenig Guthaben fuer den Upkeep und Einzug steht bevor (nur Owner)
            double upkeep = land.getUpkeepCosts();
            // Warns only the owner, and only when upkeep costs money, the balance cannot cover it
            // and the forecast date is within the warning window.
            if (upkeep > 0 && land.getBalance() < upkeep
                    && nextUpkeep() - now <= warnMs
                    && p.getUniqueId().equals(land.getOwnerUID())) {
                send(p, "&cAchtung: &e" + land.getName() + " &chat zu wenig Guthaben fuer den Upkeep"
                        + " (Einzug in &e" + TimeUtil.format(nextUpkeep() - now) + "&c).");
            }
        }
    }

    // ---- Hintergrund-Tick ----

    private void tick() {
        // now is taken before the work and stored as lastTick even after an exception, so the next
        // tick does not announce the same window again.
        long now = System.currentTimeMillis();
        try {
            notifyExpiredLocks(now);
            processQueue();
            processWatch();
        } catch (RuntimeException ex) {
            getLogger().warning("Fehler im Hintergrund-Task: " + ex);
        }
        lastTick = now;
    }

    /** Benachrichtigt Land-Mitglieder, wenn Cooldown-Sperren ablaufen
     *  (nur beim ersten Tick nach Ablauf, um Spam zu vermeiden). */
    private void notifyExpiredLocks(long now) {
        // lockedLands returns a copy, so clearLocks can change the map during this loop.
        for (String id : store.lockedLands()) {
            Land land = landById(id);
            if (land == null) { // Land geloescht -> Sperren obsolet
                store.clearLocks(id);
                continue;
            }
            // all still contains expired locks until save purges them. Counting expiries in
            // (lastTick, now] announces each lock once.
            long expired = store.all(id).stream()
                    .filter(t -> t > lastTick && t <= now).count();
            if (expired > 0) {
                for (Player p : onlineMembers(land)) {
                    send(p, "&aIn &e" + land.getName() + " &aist wieder &e" + expired
                            + " &aChunk-Slot frei!");
                }
            }
        }
    }

    /** Warteschlange abarbeiten: je Land wird hoechstens ein Claim pro Tick
     *  ausgeloest. */
    private void processQueue() {
        // Records lands that already fired a claim this tick; add returns false for a second entry
        // of the same land.
        Set<String> usedThisTick = new HashSet<>();
        // Iterates a copy, so removing entries inside the loop is allowed.
        for (LockStore.Entry e : store.entries(LockStore.Kind.QUEUE)) {
            Player p = Bukkit.getPlayer(e.player());
            Land land = landById(e.landId());
            World w = Bukkit.getWorld(e.world());
            if (land == null || w == null) { // Eintrag obsolet
                store.remove(LockStore.Kind.QUEUE, e);
                continue;
            }
            // Entries of offline players are kept until the player is online during a tick.
            if (p == null) continue; // Offline halten

            // If the chunk's holder is the queued land, the entry is finished. Any other holder
            // keeps the entry for a later tick.
            Land holder = lands.getLandByUnloadedChunk(w, e.x(), e.z());
            if (holder != null) {
                if (holder.equals(land)) {
                    store.remove(LockStore.Kind.QUEUE, e); // bereits eigener Chunk
                }
                continue; // anderer Land-Owner
            }
            // A result of -1 (unlimited) passes. The land is marked only after the slot check, so
            // a land without room does not use up its one claim per tick.
            if (freeSlots(land) == 0 || !usedThisTick.add(e.landId())) continue;

            LandPlayer lp = lands.getLandPlayer(e.player());
            if (lp == null) continue;
            // Removed before the asynchronous claim so later ticks cannot start the same claim
            // again.
            store.remove(LockStore.Kind.QUEUE, e); // entfernen, bevor das Future feuert
            // The completion may arrive on another thread, so messaging is moved back onto the
            // server thread.
            land.claimChunk(lp, w, e.x(), e.z()).whenComplete((r, ex) -> Bukkit.getScheduler().runTask(this, () -> {
                if (!p.isOnline()) return;
                String where = e.x() + ", " + e.z();
                // Success needs both a normal completion and the chunk actually belonging to the
                // land afterwards.
                if (ex == null && land.hasChunk(w, e.x(), e.z())) {
                    send(p, "&aWarteschlange: Chunk &e" + where + " &awurde fuer &e" + land.getName() + " &ageclaimt.");
                } else {
                    send(p, "&cWarteschlange: Chunk &e" + where + " &ckonnte nicht geclaimt werden (Eintrag entfernt).");
                }
            }));
        }
    }

    /** Beobachter melden, sobald der Chunk wieder frei ist; der Eintrag wird
     *  danach entfernt. */
    private void processWatch() {
        // Entries whose world is gone are dropped, offline players are retried, and still-claimed
        // chunks stay under watch. Only a free chunk removes the entry and notifies.
        for (LockStore.Entry e : store.entries(LockStore.Kind.WATCH)) {
            World w = Bukkit.getWorld(e.world());
            if (w == null) { // Welt existiert nicht mehr -> Eintrag obsolet
                store.remove(LockStore.Kind.WATCH, e);
                continue;
            }
            Player p = Bukkit.getPlayer(e.player());
            if (p == null) continue; // offline: naechster Tick erneut pruefen
            Land holder = lands.getLandByUnloadedChunk(w, e.x(), e.z());
            if (holder == null) {
                store.remove(LockStore.Kind.WATCH, e);
                send(p, "&aDer beobachtete Chunk &e" + e.x() + ", " + e.z() + " &a(" + e.world()
                        + ") ist jetzt frei! Mit &e/chunks queue &akannst du ihn dir sichern.");
            }
        }
    }

    // ---- Upkeep-Prognose ----

    YamlConfiguration landsConfig() {
        // Reads Lands' config.yml from disk on every call; null when the plugin or the file is
        // missing.
        Plugin pl = getServer().getPluginManager().getPlugin("Lands");
        File f = pl == null ? null : new File(pl.getDataFolder(), "config.yml");
        return f != null && f.exists() ? YamlConfiguration.loadConfiguration(f) : null;
    }

    /** Naechster regulaerer Upkeep (Epoch-Millis): Ankerdatum aus dem letzten
     *  bemerkten Upkeep bzw. upkeep.anchor-date, Intervall und Uhrzeit aus der
     *  Lands-Config. */
    long nextUpkeep() {
        ZoneId zone = ZoneId.systemDefault();
        int days = 1;
        LocalTime time = LocalTime.MIDNIGHT;
        YamlConfiguration lc = landsConfig();
        if (lc != null) {
            // days_2 takes precedence over days, with a floor of 1 day.
            days = Math.max(1, lc.getInt("economic.interval.days_2",
                    lc.getInt("economic.interval.days", 1)));
            try {
                // An unparsable time keeps midnight.
                time = LocalTime.parse(lc.getString("economic.interval.time", "00:00:00"));
            } catch (Exception ignored) {
            }
        }
        LocalDate anchor = null;
        // The date of the last noticed upkeep is preferred. upkeep.anchor-date is used only before
        // any upkeep was seen and must be in ISO form, since LocalDate.parse reads it.
        if (store.lastUpkeep() > 0) {
            anchor = Instant.ofEpochMilli(store.lastUpkeep()).atZone(zone).toLocalDate();
        } else {
            try {
                String cfg = getConfig().getString("upkeep.anchor-date", "");
                if (!cfg.isBlank()) anchor = LocalDate.parse(cfg);
            } catch (Exception ignored) {
            }
        }
        LocalDateTime now = LocalDateTime.now(zone);
        if (anchor == null) { // kein Anker: naechster Termin zur Upkeep-Uhrzeit
            // Without an anchor: today at the upkeep time if that is still ahead, otherwise
            // tomorrow.
            LocalDateTime next = now.toLocalDate().atTime(time);
            return (next.isAfter(now) ? next : next.plusDays(1)).atZone(zone).toInstant().toEpochMilli();
        }
        LocalDateTime next = anchor.atTime(time);
        while (!next.isAfter(now)) next = next.plusDays(days);
        return next.atZone(zone).toInstant().toEpochMilli();
    }

    // ---- Spielzeit-Belohnungen ----

    record Reward(long remainingMs, long earned, int max) {
    }

    /** Zeit-Belohnungs-Status eines Spielers aus der player-limits.yml von Lands
     *  ("time-rewards.<limit>.time"/".max"). max < 0 = unbegrenzt; null = nicht
     *  konfiguriert oder Limit erschoepft. */
    Reward playtimeReward(UUID uuid, String limit) {
        Plugin pl = getServer().getPluginManager().getPlugin("Lands");
        File f = pl == null ? null : new File(pl.getDataFolder(), "player-limits.yml");
        if (f == null || !f.exists()) return null;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
        // Reads the file on each call; the default "0s" makes a missing entry return null below.
        long period = TimeUtil.parse(y.getString("time-rewards." + limit + ".time", "0s"));
        int max = y.getInt("time-rewards." + limit + ".max", -1);
        if (period <= 0) {
            // Ohne Zeitvorgabe gibt es keine Restzeit.
            return null;
        }
        // PLAY_ONE_MINUTE counts ticks; at 50 ms per tick this gives milliseconds.
        long playMs = Bukkit.getOfflinePlayer(uuid).getStatistic(Statistic.PLAY_ONE_MINUTE) * 50L;
        long earned = playMs / period;
        if (max >= 0 && earned >= max) return null; // Limit erschoepft
        // Example: period 1h and 2.5h played gives earned 2 and 30 minutes remaining.
        return new Reward(period - playMs % period, earned, max);
    }

    /** Restzeit bis zur Inaktivitaetsloesung eines Lands aus der Lands-expiration
     *  ("owner_list"); -1 = nie, null = nicht konfiguriert/nicht ermittelbar. */
    Long inactivityRemaining(Land land) {
        YamlConfiguration lc = landsConfig();
        UUID owner = land.getOwnerUID();
        if (lc == null || owner == null) return null;
        List<String> list = null;
        // Deep key scan; the first key ending in expiration.owner_list is used, wherever it is
        // nested.
        for (String key : lc.getKeys(true)) {
            if (key.endsWith("expiration.owner_list")) {
                list = lc.getStringList(key);
                break;
            }
        }
        if (list == null || list.isEmpty()) return null;
        OfflinePlayer op = Bukkit.getOfflinePlayer(owner);
        long playMs = op.getStatistic(Statistic.PLAY_ONE_MINUTE) * 50L;
        String chosen = null; // kleinster Eintrag >= Ist-Spielzeit
        long chosenPlay = Long.MAX_VALUE;
        String highest = null; // hoechster Eintrag (Clamp, wenn keiner passt)
        long highestPlay = -1;
        // Each entry is "playtime:offline-time". It picks the smallest playtime at or above the
        // owner's, or else the highest one. Example: ["10h:7d", "100h:30d"] with 50h played gives
        // 30d, and with 200h played also gives 30d through the clamp.
        for (String entry : list) {
            String[] parts = entry.split(":");
            long pt = parts.length == 2 ? TimeUtil.parse(parts[0].trim()) : -1;
            if (pt < 0) continue;
            if (pt >= playMs && pt < chosenPlay) {
                chosen = parts[1].trim();
                chosenPlay = pt;
            }
            if (pt > highestPlay) {
                highest = parts[1].trim();
                highestPlay = pt;
            }
        }
        String offline = chosen != null ? chosen : highest;
        if (offline == null) return null;
        if (offline.equalsIgnoreCase("never")) return -1L;
        long threshold = TimeUtil.parse(offline);
        if (threshold < 0) return null;
        // An online owner counts as seen now, so the full threshold remains.
        long lastSeen = op.isOnline() ? System.currentTimeMillis() : op.getLastSeen();
        // Clamped so an overdue land reports 0 rather than a negative value.
        return Math.max(0, threshold - (System.currentTimeMillis() - lastSeen));
    }
}
