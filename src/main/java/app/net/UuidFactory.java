/*
 * Builds a version-1-style UUID from the current time, taking its low 64 bits from a random UUID.
 */
package app.net;

import java.util.UUID;

public final class UuidFactory {

    public static UUID newTimeUuid() {
        return TimeUuidGenerator.generate();
    }

    public static class TimeUuidGenerator {

        public static UUID generate() {

            final long time = (System.currentTimeMillis() * 10000) + 0x01B21DD213814000L;
            final int timeHigh = (int) (time >>> 32);
            final int timeLow = (int) time;
            // The rotation swaps the two 16-bit halves of the high time word, and the mask clears
            // the version nibble before 0x1000 sets version 1.
            final long timeHighAndVersion = ((timeHigh << 16 | timeHigh >>> 16) & 0xFFFF_FFFF_FFFF_0FFFL) | 0x1000; // version 1

            // The int was widened with sign extension; shifting left and then unsigned right by 32
            // keeps only its low 32 bits, below the low time word.
            final long mostSignificant = ((long) timeLow << 32) | (timeHighAndVersion << 32) >>> 32;
            // These bits, including their variant bits, come straight from the random UUID.
            final long leastSignificant = UUID.randomUUID().getLeastSignificantBits();
            return new UUID(mostSignificant, leastSignificant);
        }

    }
}
