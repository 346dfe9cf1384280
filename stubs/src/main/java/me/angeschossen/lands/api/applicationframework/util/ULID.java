// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.applicationframework.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A 26-character id in Crockford's base 32. */
public record ULID(String text) {
    private static final String DIGITS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    public static ULID fromString(String text) {
        if (text == null || text.length() != 26 || !text.chars().allMatch(c -> DIGITS.indexOf(c) >= 0)) {
            throw new IllegalArgumentException("Invalid ULID: " + text);
        }
        return new ULID(text);
    }

    /** Stand-in: the id follows from the land's name, so a land made again after a restart is the same land. */
    public static ULID of(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 26; i++) {
            long half = i < 13 ? uuid.getMostSignificantBits() : uuid.getLeastSignificantBits();
            sb.append(DIGITS.charAt((int) (half >>> (i % 13 * 5) & 31)));
        }
        return new ULID(sb.toString());
    }

    @Override
    public String toString() {
        return text;
    }
}
