// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.applicationframework.util;

import java.util.concurrent.ThreadLocalRandom;

/** A 26-character id in Crockford's base 32: time first, then randomness. */
public record ULID(String text) {
    private static final String DIGITS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    public static ULID fromString(String text) {
        if (text == null || text.length() != 26 || !text.chars().allMatch(c -> DIGITS.indexOf(c) >= 0)) {
            throw new IllegalArgumentException("Invalid ULID: " + text);
        }
        return new ULID(text);
    }

    public static ULID generate() {
        StringBuilder sb = new StringBuilder();
        for (long t = System.currentTimeMillis(), i = 0; i < 10; i++, t >>>= 5) sb.insert(0, DIGITS.charAt((int) (t & 31)));
        for (int i = 0; i < 16; i++) sb.append(DIGITS.charAt(ThreadLocalRandom.current().nextInt(32)));
        return new ULID(sb.toString());
    }

    @Override
    public String toString() {
        return text;
    }
}
