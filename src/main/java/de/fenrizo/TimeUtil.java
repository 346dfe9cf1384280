/*
 * Converts duration text made of number-unit pairs (s, m, h, d) into milliseconds, and formats
 * milliseconds back into compact labelled text.
 */
package de.fenrizo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Zeitdauern parsen und formatieren ("7d 2h 5m"). */
final class TimeUtil {

    private static final Pattern PART = Pattern.compile("(\\d+)\\s*([smhd])", Pattern.CASE_INSENSITIVE);

    private TimeUtil() {
    }

    /** Parst eine Dauer wie "7d 24h 30m" in Millisekunden, bei Fehler -1. */
    static long parse(String input) {
        if (input == null || input.isBlank())
            return -1;
        Matcher m = PART.matcher(input);
        long total = 0;
        int matched = 0;
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            // Units are case-insensitive, so "2H" adds 7,200,000.
            total += n * switch (Character.toLowerCase(m.group(2).charAt(0))) {
                case 's' -> 1_000L;
                case 'm' -> 60_000L;
                case 'h' -> 3_600_000L;
                default -> 86_400_000L; // d
            };
            // Summing matched characters without spaces lets the final check reject stray text:
            // "5m x" covers 2 of 3 characters and returns -1.
            matched += m.group().replace(" ", "").length();
        }
        return matched == input.replace(" ", "").length() && total > 0 ? total : -1;
    }

    static String format(long millis) {
        // Negative input counts as zero; 3,725,000 ms gives "1Std 2Min", dropping the seconds.
        long s = Math.max(0, millis) / 1000;
        long d = s / 86_400;
        long h = (s % 86_400) / 3600;
        long m = (s % 3600) / 60;
        if (d > 0)
            return d + "T " + h + "Std " + m + "Min";
        if (h > 0)
            return h + "Std " + m + "Min";
        if (m > 0)
            return m + "Min " + (s % 60) + "Sek";
        return s + "Sek";
    }
}
