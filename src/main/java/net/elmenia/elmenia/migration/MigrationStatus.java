package net.elmenia.elmenia.migration;

import java.util.List;

/** Migration chunks already ported, logged at common setup. */
public final class MigrationStatus {

    /**
     * Alphabetical; List.of makes it unmodifiable.
     */
    public static final List<String> COMPLETED = List.of(
            "anim", "gauntlet", "mind", "power", "reality", "soul", "space", "time");

    private MigrationStatus() {}
}
