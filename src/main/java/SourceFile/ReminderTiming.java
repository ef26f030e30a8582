/*
 * Defines the two reminder modes with fixed numeric ids; the id is what ReminderConfig.b stores,
 * and fromId maps it back.
 */
package SourceFile;

import java.util.Optional;

import one.util.streamex.StreamEx;

public enum ReminderTiming {
    AFTER_TOKEN_DISPATCH(1, "Abh\u00e4ngig vom Tokenversand"),
    BEFORE_VA_END(2, "Abh\u00e4ngig von Ende der Veranstaltung");

    private final int id;
    private final String label;

    ReminderTiming(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Searches both constants by id; an id matching neither makes orElseThrow throw
     * NoSuchElementException.
     */
    public static ReminderTiming fromId(int id) {
        Optional<ReminderTiming> reminderTiming = StreamEx.of(ReminderTiming.values()).filterBy(ReminderTiming::getId, id).findAny();
        return reminderTiming.orElseThrow();
    }
}
