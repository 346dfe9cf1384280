/*
 * Drives each feature of FenriZo end to end through the server that PluginTest starts. Players
 * join, lands are created and claimed, commands are dispatched and their replies read back, and
 * scheduler ticks are advanced by hand to fire timed work. Each test gets a fresh folder and a new
 * server, so locks, queue entries and regions start empty. Tick counts and German message texts
 * are asserted exactly, so changing a delay, a default or a message in the plug-in means changing
 * the matching assertion here.
 */
package de.fenrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import me.angeschossen.lands.api.land.Land;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityKnockbackByEntityEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.junit.jupiter.api.Test;

/** One test for each job, through the plug-in on the stand-in server. */
class JobsTest extends PluginTest {
    /**
     * Lands permission that the plug-in grants to players standing in a PvP region, and takes away
     * when they leave it or the server stops.
     */
    private static final String BYPASS = "lands.bypass.attack_player";

    @Test
    void enableWritesConfigAndHooksAndDisableSavesData() {
        // Enabling alone must write the default config and find the economy registered with Vault.
        // A player in no land reads "-" for the land placeholder, and stopping the server saves
        // data.yml.
        assertTrue(new File(dir, "plugins/FenriZo/config.yml").exists());
        assertNotNull(plugin.vault);
        assertEquals("-", PlaceholderAPI.setPlaceholders(server.join("alice"), "%chunkinfo_land%"));
        server.stop();
        assertTrue(new File(dir, "plugins/FenriZo/data.yml").exists());
    }

    @Test
    void infoShowsTheLandAndItsLocksAndTheErrors() {
        Player alice = server.join("alice");
        assertTrue(run(alice, "/chunks").contains("Du bist in keinem Land"));
        // Nord allows 3 chunks. After two claims and one unclaim, 1 chunk is used and 1 slot is
        // held by a lock, so free = 3 - 1 - 1 = 1. The countdown shows 23Std 59Min because a few
        // milliseconds have passed since the unclaim.
        Land nord = land("Nord", alice, 3);
        claim(alice, nord, 0, 0);
        claim(alice, nord, 1, 0);
        unclaim(alice, nord, 1, 0);
        String info = run(alice, "/chunks nord");
        // No per-player claim limit is set for alice, hence "unbegrenzt".
        assertTrue(info.contains("Von dir geclaimt: 1 / unbegrenzt"), info);
        assertTrue(info.contains("Chunks: 1 / 3 | Frei: 1 | Gesperrt: 1"), info);
        assertTrue(info.contains("Naechster Chunk wieder frei in: 23Std 59Min"), info);
        // 600,00 fits 25 per remaining hour of a 24-hour lock, the same rate the skip-price test
        // in RulesTest shows.
        assertTrue(info.contains("(Preis: 600,00)"), info);
        assertTrue(run(alice, "/chunks Sued").contains("Land nicht gefunden"));
        assertTrue(run(server.console, "/chunks").contains("nur fuer Spieler"));
        // Turning off fenrizo.use blocks even the plain info command.
        alice.addAttachment(plugin).setPermission("fenrizo.use", false);
        assertTrue(run(alice, "/chunks").contains("keine Berechtigung"));
    }

    @Test
    void topListsLandsByChunksUpToTopSize() throws Exception {
        Player alice = server.join("alice");
        Land a = land("A", alice, 0);
        Land b = land("B", alice, 0);
        land("C", alice, 0);
        claim(alice, b, 0, 0);
        claim(alice, b, 1, 0);
        // B has 2 chunks, A has 1 and C has none. With top.size 2, only B and A are listed, in
        // descending order, and C is cut off. The header ends in padding spaces, which endsWith
        // must match exactly.
        claim(alice, a, 2, 0);
        config("top.size", 2);
        assertTrue(run(alice, "/chunks top").endsWith("Top-Lands nach Chunks       \n#1 B - 2 Chunks\n#2 A - 1 Chunks"));
    }

    @Test
    void skipShowsThePriceThenTakesTheMoneyAndFreesTheEarliestSlot() {
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 3);
        claim(alice, nord, 0, 0);
        unclaim(alice, nord, 0, 0);
        // Without arguments, skip picks the player's own land and only quotes the price and the
        // confirm command; nothing is charged yet.
        assertTrue(run(alice, "/chunks skip").contains("freischalten fuer 600,00. Bestaetigen: /chunks skip Nord confirm"));
        // 599 is one short of 600,00, so the payment fails and the single lock stays.
        economy().setBalance(alice, 599);
        assertTrue(run(alice, "/chunks skip Nord confirm").contains("nicht genug Geld"));
        assertEquals(1, locks(nord).size());
        economy().setBalance(alice, 700);
        // With 700, the 600 is taken, leaving 100, and the lock is removed.
        assertTrue(run(alice, "/chunks skip Nord confirm").contains("freigeschaltet (600,00 bezahlt)"));
        assertEquals(100, economy().getBalance(alice), 0.01);
        assertTrue(locks(nord).isEmpty());
    }

    @Test
    void giftIsPaidByTheGiverAndToldToTheMembers() {
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        Land nord = land("Nord", alice, 3);
        claim(alice, nord, 0, 0);
        unclaim(alice, nord, 0, 0);
        // bob is no member of Nord, yet he may gift. The 600 comes from his own Vault balance.
        // alice, the owner, gets the announcement; her messages are cleared first, so only that
        // line is seen.
        economy().setBalance(bob, 600);
        alice.messages().clear();
        assertTrue(run(bob, "/chunks gift Nord confirm").contains("Slot in Nord freigeschaltet"));
        assertEquals(List.of("[Chunks] bob hat einen Chunk-Slot fuer Nord freigeschaltet!"), alice.messages());
        assertTrue(locks(nord).isEmpty());
    }

    @Test
    void queuedChunksAreClaimedOnePerLandAndTick() {
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 3);
        // Block 40, 40 lies in chunk 2, 2 (40 >> 4 = 2). With no land named, the entry goes to
        // Nord, alice's only land.
        server.move(alice, new Location(alice.getWorld(), 40, 40), false);
        assertTrue(run(alice, "/chunks queue").contains("Chunk 2, 2 vorgemerkt fuer Nord"));
        // Block 56 gives chunk 3, 2, which is queued for Nord by name.
        server.move(alice, new Location(alice.getWorld(), 56, 40), false);
        run(alice, "/chunks queue Nord");
        // The first queue run comes within 101 ticks and claims just one of the two chunks for
        // Nord. The second chunk is claimed by a later run within the next 600 ticks.
        ticks(101);
        assertTrue(alice.messages().contains("[Chunks] Warteschlange: Chunk 2, 2 wurde fuer Nord geclaimt."));
        assertEquals(1, nord.getChunksAmount());
        ticks(600);
        assertTrue(nord.hasChunk(alice.getWorld(), 3, 2));
        assertTrue(run(alice, "/chunks queue list").endsWith("(leer)"));
    }

    @Test
    void watchTellsOnceWhenTheChunkIsFree() {
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        Land sued = land("Sued", bob, 0);
        // Chunk 5, 5 (blocks 80 to 95) belongs to Sued, so alice can only watch it.
        claim(bob, sued, 5, 5);
        server.move(alice, new Location(alice.getWorld(), 80, 80), false);
        assertTrue(run(alice, "/chunks watch").contains("sobald Chunk 5, 5 (Land Sued) frei wird"));
        ticks(100);
        unclaim(bob, sued, 5, 5);
        alice.messages().clear();
        // 1200 ticks pass, yet exactly one message arrives, so the watch is dropped once it has
        // fired.
        ticks(1200);
        assertEquals(List.of("[Chunks] Der beobachtete Chunk 5, 5 (world) ist jetzt frei! Mit /chunks queue kannst du ihn dir sichern."),
                alice.messages());
    }

    @Test
    void pvpCommandsCreateListAndDeleteRegions() {
        Player alice = server.join("alice");
        // The pvp subcommands need op.
        assertTrue(run(alice, "/chunks pvp list").contains("keine Berechtigung"));
        alice.op = true;
        run(alice, "/chunks pvp pos1");
        // pos1 was taken at block 0, 0 and the teleport puts pos2 at 20, -5. The list shows the
        // corners sorted into minimum 0, -5 and maximum 20, 0.
        server.move(alice, new Location(alice.getWorld(), 20, -5), true);
        run(alice, "/chunks pvp pos2");
        assertTrue(run(alice, "/chunks pvp create Arena").contains("PvP-Region Arena erstellt."));
        assertEquals("- Arena (world: 0,-5 bis 20,0)", run(alice, "/chunks pvp list"));
        // Deleting with lower-case "arena" finds Arena, so region names match regardless of case.
        assertTrue(run(alice, "/chunks pvp delete arena").contains("Region geloescht."));
        assertTrue(run(alice, "/chunks pvp list").contains("Keine PvP-Regionen vorhanden."));
    }

    @Test
    void reloadReadsTheConfigAgainFromTheConsoleOnly() throws Exception {
        // writeConfig changes the file without reloading, so the new text can appear only because
        // /chunks reload read the file again. A player is refused the same command.
        writeConfig("messages.reloaded", "neu geladen");
        assertEquals("[Chunks] neu geladen", run(server.console, "/chunks reload"));
        assertTrue(run(server.join("alice"), "/chunks reload").contains("keine Berechtigung"));
    }

    @Test
    void tabCompletesSubcommandsLandsAndRegionNames() {
        Player alice = server.join("alice");
        land("Nord", alice, 3);
        // Subcommands and land names share the first position and match by prefix, ignoring case
        // ("n" finds Nord). After queue and gift come their own keywords, then the land names. The
        // console gets no suggestions at all.
        assertEquals(List.of("skip"), server.tabComplete(alice, "/chunks s"));
        assertEquals(List.of("Nord"), server.tabComplete(alice, "/chunks n"));
        assertEquals(List.of("list", "clear", "Nord"), server.tabComplete(alice, "/chunks queue "));
        assertEquals(List.of("confirm", "Nord"), server.tabComplete(alice, "/chunks gift "));
        assertEquals(List.of(), server.tabComplete(server.console, "/chunks "));
    }

    @Test
    void unclaimAddsALockButNotForBypassOrLandDeletion() {
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        Land nord = land("Nord", alice, 5);
        nord.trust(bob.getUniqueId());
        claim(alice, nord, 0, 0);
        claim(alice, nord, 1, 0);
        claim(alice, nord, 2, 0);
        unclaim(alice, nord, 0, 0);
        // The lock ends between 23 and 24 hours ahead, which matches a 24-hour cooldown counted
        // from the unclaim.
        long until = locks(nord).get(0) - System.currentTimeMillis();
        assertTrue(until > 23 * 3_600_000L && until <= 24 * 3_600_000L);
        bob.addAttachment(plugin).setPermission("fenrizo.bypass", true);
        unclaim(bob, nord, 1, 0);
        lands.deleteLand(nord);
        // Neither bob's unclaim with fenrizo.bypass nor the land deletion adds a lock, so only
        // alice's lock remains.
        assertEquals(1, locks(nord).size());
    }

    @Test
    void claimIsBlockedUntilTheLockThatFreesASlot() {
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 10);
        // 8 of 10 chunks are used and there are 3 locks, at +1h, +2h and +3h, so free = 10 - 8 - 3
        // = -1. When the first lock expires, free is still 0. A slot opens only when the second
        // lock ends at +2h, hence 1Std 59Min.
        for (int x = 0; x < 8; x++) claim(alice, nord, x, 0);
        long now = System.currentTimeMillis();
        for (int h = 1; h <= 3; h++) plugin.store.add(FenriZo.landId(nord), now + h * 3_600_000L);
        alice.messages().clear();
        assertFalse(claim(alice, nord, 8, 0));
        assertEquals(List.of("[Chunks] Deine freien Slots sind durch den Unclaim-Cooldown gesperrt. Naechster Slot frei in 1Std 59Min."),
                alice.messages());
        alice.addAttachment(plugin).setPermission("fenrizo.bypass", true);
        // The bypass permission lets the same claim through despite the locks.
        assertTrue(claim(alice, nord, 8, 0));
    }

    @Test
    void upkeepIsRememberedForTheNextCollection() throws Exception {
        land("Nord", server.join("alice"), 3);
        // A collection stores its time both in the store and under last-upkeep in data.yml. A
        // second collection straight after leaves the stored time unchanged.
        lands.upkeep();
        long last = plugin.store.lastUpkeep();
        assertTrue(System.currentTimeMillis() - last < 1000);
        assertEquals(last, YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "data.yml")).getLong("last-upkeep", 0));
        lands.upkeep();
        assertEquals(last, plugin.store.lastUpkeep());
    }

    @Test
    void joinReminderTellsSlotsNextSlotAndLowBankAfterThreeSeconds() throws Exception {
        // A per-chunk upkeep of 10 against Nord's bank of 0 triggers the low-bank warning.
        landsFile("config.yml", "upkeep:\n  per-chunk: 10.0\n");
        Player alice = server.player("alice");
        Land nord = land("Nord", alice, 5);
        claim(alice, nord, 0, 0);
        claim(alice, nord, 1, 0);
        // A max of 5, with 1 chunk used and 1 slot locked, leaves 5 - 1 - 1 = 3 free slots, the
        // number in the first message.
        unclaim(alice, nord, 1, 0);
        server.join("alice");
        // Nothing arrives for 59 ticks. The reminder comes on tick 60, three seconds at 20 ticks a
        // second, as three messages in a fixed order.
        ticks(59);
        assertTrue(alice.messages().isEmpty());
        ticks(1);
        assertEquals(3, alice.messages().size());
        assertEquals("[Chunks] In Nord sind 3 freie Chunk-Slots verfuegbar.", alice.messages().get(0));
        assertTrue(alice.messages().get(1).startsWith("[Chunks] Nord: naechster Slot frei in 23Std"));
        assertTrue(alice.messages().get(2).startsWith("[Chunks] Achtung: Nord hat zu wenig Guthaben fuer den Upkeep"));
    }

    @Test
    void expiredLocksAreAnnouncedOnceAndLocksOfDeletedLandsDropped() throws Exception {
        // A one-second cooldown with the join reminder off keeps the expiry announcement as the
        // only message.
        config("unclaim-cooldown.duration", "1s");
        config("join-reminder.enabled", false);
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 3);
        claim(alice, nord, 0, 0);
        unclaim(alice, nord, 0, 0);
        // Sleeping past the lock's end in wall-clock time and then running 700 ticks lets the
        // expiry check run. Exactly one line arrives, so the expiry is announced once.
        Thread.sleep(1100);
        ticks(100 + 600);
        assertEquals(List.of("[Chunks] In Nord ist wieder 1 Chunk-Slot frei!"), alice.messages());
        config("unclaim-cooldown.duration", "1h");
        claim(alice, nord, 0, 0);
        unclaim(alice, nord, 0, 0);
        // The land is deleted while its fresh one-hour lock is still active; 600 more ticks must
        // drop the land's id from the store.
        lands.deleteLand(nord);
        ticks(600);
        assertFalse(plugin.store.lockedLands().contains(FenriZo.landId(nord)));
    }

    @Test
    void pvpRegionGrantsTheBypassAndAllowsCancelledHits() {
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        alice.op = true;
        run(alice, "/chunks pvp pos1");
        server.move(alice, new Location(alice.getWorld(), 10, 10), true);
        run(alice, "/chunks pvp pos2");
        run(alice, "/chunks pvp create Arena");
        // bob stands inside the new region at 0, 0 and gets the bypass as soon as the region is
        // created.
        assertTrue(bob.hasPermission(BYPASS));
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(alice, bob);
        hit.setCancelled(true);
        // A hit cancelled beforehand stays cancelled through tick 99 and is let through from tick
        // 100 on.
        ticks(99);
        assertTrue(server.getPluginManager().callEvent(hit).isCancelled());
        ticks(1);
        assertFalse(server.getPluginManager().callEvent(hit).isCancelled());
        EntityKnockbackByEntityEvent knockback = new EntityKnockbackByEntityEvent(bob);
        knockback.setCancelled(true);
        PlayerVelocityEvent velocity = new PlayerVelocityEvent(bob);
        velocity.setCancelled(true);
        // Knockback and velocity events that were cancelled earlier are also let through inside
        // the region.
        assertFalse(server.getPluginManager().callEvent(knockback).isCancelled());
        assertFalse(server.getPluginManager().callEvent(velocity).isCancelled());
        // x 11 is outside, because the upper edge includes block 10 and no more, so the bypass is
        // taken away. bob steps back in at 10, 5 before stop, so the last check shows that
        // stopping removes the bypass.
        server.move(bob, new Location(bob.getWorld(), 11, 5), false);
        assertFalse(bob.hasPermission(BYPASS));
        server.move(bob, new Location(bob.getWorld(), 10, 5), false);
        server.stop();
        assertFalse(bob.hasPermission(BYPASS));
    }

    @Test
    void placeholdersAnswerForThePlayersLand() {
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 3);
        claim(alice, nord, 0, 0);
        claim(alice, nord, 1, 0);
        unclaim(alice, nord, 1, 0);
        // Nord has 1 of 3 chunks used, 1 free, 1 locked and the next slot free in 23Std 59Min. It
        // leads the top list with 1 chunk, and there is no second land, so top 2 gives "-".
        assertEquals("Nord 1/3 1 1 23Std 59Min Nord 1 -", PlaceholderAPI.setPlaceholders(alice,
                "%chunkinfo_land% %chunkinfo_used%/%chunkinfo_max% %chunkinfo_free% %chunkinfo_locked% "
                        + "%chunkinfo_next_free% %chunkinfo_top_1_name% %chunkinfo_top_1_chunks% %chunkinfo_top_2_name%"));
        // A player in no land gets "-" for the land and 0 free slots.
        assertEquals("- 0", PlaceholderAPI.setPlaceholders(server.join("bob"), "%chunkinfo_land% %chunkinfo_free%"));
    }

    @Test
    void locksQueueWatchUpkeepAndRegionsSurviveARestart() throws Exception {
        Player alice = server.join("alice");
        alice.op = true;
        Land nord = land("Nord", alice, 3);
        claim(alice, nord, 0, 0);
        unclaim(alice, nord, 0, 0);
        // Chunk 0, 0 is queued while free, then claimed by hand; the queue entry stays stored. The
        // watch is then set on the now-claimed chunk.
        run(alice, "/chunks queue");
        claim(alice, nord, 0, 0);
        run(alice, "/chunks watch");
        lands.upkeep();
        run(alice, "/chunks pvp pos1");
        run(alice, "/chunks pvp pos2");
        run(alice, "/chunks pvp create Arena");
        List<Long> locks = locks(nord);
        long upkeep = plugin.store.lastUpkeep();
        // restart stops the server, which saves data.yml, and starts a new one on the same folder.
        // Each kind of state must come back equal.
        restart();
        assertEquals(locks, locks(nord));
        assertEquals(1, plugin.store.entries(LockStore.Kind.QUEUE).size());
        assertEquals(1, plugin.store.entries(LockStore.Kind.WATCH).size());
        assertEquals(upkeep, plugin.store.lastUpkeep());
        assertEquals(List.of("Arena"), List.copyOf(plugin.pvp.names()));
    }
}
