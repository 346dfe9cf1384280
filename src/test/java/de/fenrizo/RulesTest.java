/*
 * Checks, one at a time, the rules the features rest on: time parsing and formatting, free-slot
 * counting with locks, skip prices and payment sources, and the next upkeep time. It also checks
 * the inactivity and playtime countdowns read from Lands' files, region bounds, reading a damaged
 * data.yml, and the commands' error replies. Most tests set up state directly through the
 * plug-in's store or the YAML files, then check one computed value or reply.
 */
package de.fenrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import me.angeschossen.lands.api.land.Land;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class RulesTest extends PluginTest {

    @Test
    void timeUtilParsesUnitsAndFormatsDaysToSeconds() {
        // Units add up across parts, with or without spaces and in either case: 1h 30m is
        // 3,600,000 + 1,800,000 = 5,400,000 ms, and 1D2s is 86,400,000 + 2,000. An unknown unit, a
        // zero total or an empty string gives -1.
        assertEquals(5_400_000L, TimeUtil.parse("1h 30m"));
        assertEquals(86_400_000L + 2_000L, TimeUtil.parse("1D2s"));
        assertEquals(-1, TimeUtil.parse("24x"));
        assertEquals(-1, TimeUtil.parse("0m"));
        assertEquals(-1, TimeUtil.parse(""));
        // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, yet only days, hours and minutes
        // are shown. Under a day, hours and minutes are shown; under an hour, minutes and seconds.
        // A negative span prints as 0Sek.
        assertEquals("1T 1Std 1Min", TimeUtil.format(90_061_000L));
        assertEquals("2Std 0Min", TimeUtil.format(7_200_000L));
        assertEquals("1Min 1Sek", TimeUtil.format(61_000L));
        assertEquals("0Sek", TimeUtil.format(-5_000L));
    }

    @Test
    void freeSlotsCountActiveLocksAsUsed() throws Exception {
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 10);
        for (int x = 0; x < 7; x++) claim(alice, nord, x, 0);
        long now = System.currentTimeMillis();
        plugin.store.add(FenriZo.landId(nord), now + 60_000);
        plugin.store.add(FenriZo.landId(nord), now + 120_000);
        // A max of 10, 7 chunks claimed and two locks still ahead give 10 - 7 - 2 = 1. The lock at
        // now - 1 is already over and does not count.
        plugin.store.add(FenriZo.landId(nord), now - 1);
        assertEquals(1, plugin.freeSlots(nord));
        plugin.store.add(FenriZo.landId(nord), now + 180_000);
        plugin.store.add(FenriZo.landId(nord), now + 240_000);
        // With four active locks, 10 - 7 - 4 = -1 is reported as 0.
        assertEquals(0, plugin.freeSlots(nord));
        // A land with a max of 0 gives -1.
        assertEquals(-1, plugin.freeSlots(land("Sued", alice, 0)));
        config("unclaim-cooldown.enabled", false);
        // With the cooldown off, the locks are ignored: 10 - 7 = 3, and the claim goes through.
        assertEquals(3, plugin.freeSlots(nord));
        assertTrue(claim(alice, nord, 7, 0));
    }

    @Test
    void skipPriceHasAFloorAndGrowsPerHour() {
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 3);
        Land sued = land("Sued", alice, 3);
        long now = System.currentTimeMillis();
        plugin.store.add(FenriZo.landId(nord), now + 90 * 60_000L);
        // The locks end in 90 minutes and in 4 hours plus 30 seconds. The replies fit 25 per
        // remaining hour with a floor of 50: 1.5 × 25 = 37.5 is raised to 50,00, and 4.008 × 25 ≈
        // 100.2 starts with "100,".
        plugin.store.add(FenriZo.landId(sued), now + 4 * 3_600_000L + 30_000L);
        assertTrue(run(alice, "/chunks skip Nord").contains("freischalten fuer 50,00"));
        assertTrue(run(alice, "/chunks skip Sued").contains("freischalten fuer 100,"));
    }

    @Test
    void skipFromTheLandBankIsForTheOwnerAndNeedsTheMoney() throws Exception {
        config("skip.payment", "LAND");
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        Land nord = land("Nord", alice, 3);
        nord.trust(bob.getUniqueId());
        plugin.store.add(FenriZo.landId(nord), System.currentTimeMillis() + 3_600_000L);
        // When paying from the land bank, only the owner may pay; trusted bob is refused.
        assertTrue(run(bob, "/chunks skip Nord confirm").contains("Nur der Besitzer darf aus der Landkasse zahlen."));
        nord.setBalance(49);
        assertTrue(run(alice, "/chunks skip Nord confirm").contains("Die Landkasse hat nicht genug Guthaben."));
        nord.setBalance(60);
        // 49 is below the 50 price for one hour, so the bank is refused. At 60 the owner pays 50,
        // leaving 10. skip confirm without a land name still picks Nord.
        assertTrue(run(alice, "/chunks skip confirm").contains("freigeschaltet (50,00 bezahlt)"));
        assertEquals(10, nord.getBalance(), 0.001);
        assertTrue(locks(nord).isEmpty());
    }

    @Test
    void withoutVaultGiftAndPocketPaymentAreOff() throws Exception {
        server.stop();
        start(false);
        // Starting without an economy leaves plugin.vault null. Both the skip paid from the
        // player's own balance and the gift answer that Vault is needed.
        assertNull(plugin.vault);
        Player alice = server.join("alice");
        Land nord = land("Nord", alice, 3);
        plugin.store.add(FenriZo.landId(nord), System.currentTimeMillis() + 3_600_000L);
        assertTrue(run(alice, "/chunks skip Nord").contains("Dafuer wird Vault mit einem Economy-Plugin benoetigt."));
        assertTrue(run(alice, "/chunks gift Nord").contains("Dafuer wird Vault"));
    }

    @Test
    void nextUpkeepFollowsLastUpkeepOrAnchorAndTheLandsInterval() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        // With no Lands interval, no anchor and no last upkeep, the next collection is at the
        // start of tomorrow.
        assertEquals(today.plusDays(1).atStartOfDay(), at(plugin.nextUpkeep()));
        landsFile("config.yml", "economic:\n  interval:\n    days: 7\n    days_2: 3\n    time: '06:00:00'\n");
        config("upkeep.anchor-date", today.minusDays(4).toString());
        // Counting from the anchor four days ago, the result fits steps of 3 days, the days_2
        // value: today - 4, today - 1, then today + 2, the first in the future, at 06:00.
        assertEquals(today.plusDays(2).atTime(6, 0), at(plugin.nextUpkeep()));
        plugin.store.lastUpkeep(today.minusDays(2).atTime(12, 0).atZone(zone).toInstant().toEpochMilli());
        // A stored last upkeep two days ago at 12:00 takes the place of the anchor: plus 3 days is
        // tomorrow, with the time set to 06:00.
        assertEquals(today.plusDays(1).atTime(6, 0), at(plugin.nextUpkeep()));
    }

    private static LocalDateTime at(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    @Test
    void ownerInactivityPicksTheSmallestFittingEntryOrTheHighestOrNever() throws Exception {
        Player bob = server.join("bob");
        Land nord = land("Nord", bob, 3);
        server.quit("bob");
        landsFile("config.yml", "inactivity:\n  expiration:\n    owner_list: ['50h:30d', 'junk', '10h:7d']\n");
        // 72,000 ticks are one hour at 20 ticks a second. 5h fits both 10h and 50h, and the
        // smaller, 10h:7d, gives just under 7 days. The junk entry is skipped.
        bob.playTicks = 5 * 72_000;
        assertTrue(plugin.inactivityRemaining(nord) > 7 * 86_400_000L - 60_000);
        assertTrue(plugin.inactivityRemaining(nord) <= 7 * 86_400_000L);
        // 20h fits only 50h:30d. 200h fits none and falls back to the highest threshold, again 30
        // days.
        bob.playTicks = 20 * 72_000;
        assertTrue(plugin.inactivityRemaining(nord) > 29 * 86_400_000L);
        bob.playTicks = 200 * 72_000;
        assertTrue(plugin.inactivityRemaining(nord) > 29 * 86_400_000L);
        landsFile("config.yml", "expiration:\n  owner_list: ['10h:never']\n");
        // A "never" entry gives -1, and the info command then shows no inactivity line.
        assertEquals(-1L, plugin.inactivityRemaining(nord));
        assertFalse(run(server.join("bob"), "/chunks").contains("Inaktivitaet"));
    }

    @Test
    void playtimeRewardShowsTimeLeftUntilTheMaxIsReached() throws Exception {
        landsFile("player-limits.yml", "time-rewards:\n  player_chunks:\n    time: 1h\n    max: 3\n");
        Player alice = server.join("alice");
        land("Nord", alice, 3);
        // 150 minutes of play, with one bonus chunk per hour up to 3, gives 2 bonuses so far. The
        // third comes at 180 minutes, 30 minutes away. At 180 minutes the maximum is reached and
        // the line disappears.
        alice.playTicks = 150 * 1200;
        assertTrue(run(alice, "/chunks").contains("Naechster Chunk durch Spielzeit: 30Min 0Sek Online-Zeit (Bonus bisher: 2/3)"));
        alice.playTicks = 180 * 1200;
        assertFalse(run(alice, "/chunks").contains("Spielzeit"));
    }

    @Test
    void regionBoundsAreInclusiveInAnyOrderAndInOneWorld() {
        Player alice = server.join("alice");
        alice.op = true;
        server.move(alice, new Location(alice.getWorld(), 10, 10), true);
        run(alice, "/chunks pvp pos1");
        server.move(alice, new Location(alice.getWorld(), -5, -3), true);
        run(alice, "/chunks pvp pos2");
        run(alice, "/chunks pvp create Arena");
        // Corners 10, 10 and -5, -3, given high first, still make x -5..10 and z -3..10 with whole
        // blocks included. 10.9 is in block 10; 11 is past it; z -3.5 is in block -4, below the
        // edge.
        assertTrue(plugin.pvp.inRegion(new Location(alice.getWorld(), 10.9, -3)));
        assertFalse(plugin.pvp.inRegion(new Location(alice.getWorld(), 11, 0)));
        assertFalse(plugin.pvp.inRegion(new Location(alice.getWorld(), 0, -3.5)));
        // The same coordinates in another world are outside, and corners in two different worlds
        // are refused.
        assertFalse(plugin.pvp.inRegion(new Location(server.world("nether"), 0, 0)));
        server.move(alice, new Location(server.world("nether"), 0, 0), true);
        run(alice, "/chunks pvp pos2");
        assertTrue(run(alice, "/chunks pvp create Mix").contains("Beide Punkte muessen in derselben Welt liegen."));
    }

    @Test
    void aBadLineInDataYmlIsSkippedAndTheRestRead() throws Exception {
        Player alice = server.join("alice");
        land("Nord", alice, 3);
        run(alice, "/chunks queue");
        server.stop();
        File data = new File(plugin.getDataFolder(), "data.yml");
        // Inserts a malformed entry right after the queue key. On start it is skipped and the one
        // good queue entry is still read.
        String yml = Files.readString(data.toPath()).replace("queue:", "queue:\n- kaputt;1;2");
        Files.writeString(data.toPath(), yml, StandardOpenOption.TRUNCATE_EXISTING);
        start(true);
        assertEquals(1, plugin.store.entries(LockStore.Kind.QUEUE).size());
    }

    @Test
    void commandsAnswerUsageAndLimitErrors() throws Exception {
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        Land nord = land("Nord", alice, 3);
        land("Sued", bob, 3);
        assertTrue(run(alice, "/chunks gift").contains("Nutzung: /chunks gift <Land> [confirm]"));
        assertTrue(run(alice, "/chunks skip").contains("Du hast keine gesperrten Slots."));
        // alice asking to skip for bob's land Sued is answered as if no such land existed.
        assertTrue(run(alice, "/chunks skip Sued").contains("Land nicht gefunden."));
        assertTrue(run(alice, "/chunks watch").contains("Dieser Chunk ist frei"));
        config("queue.max", 1);
        run(alice, "/chunks queue");
        // With queue.max 1, the second queue attempt finds the queue full.
        assertTrue(run(alice, "/chunks queue").contains("Deine Warteschlange ist voll"));
        claim(alice, nord, 0, 0);
        // The already-claimed reply comes although the queue is still full, so that check runs
        // before the size limit.
        assertTrue(run(alice, "/chunks queue").contains("Dieser Chunk ist schon geclaimt."));
        alice.op = true;
        assertTrue(run(alice, "/chunks pvp create").contains("Nutzung: /chunks pvp create <Name>"));
        assertTrue(run(alice, "/chunks pvp create Arena").contains("Setze zuerst"));
        alice.addAttachment(plugin).setPermission("fenrizo.queue", false);
        // Setting fenrizo.queue to false blocks queue clear even for an op.
        assertTrue(run(alice, "/chunks queue clear").contains("keine Berechtigung"));
    }
}
