/*
 * Defines the three orderings a ranking list can use, each pairing a stored identifier, a display
 * label and a comparator over RankingEntry fields. Each comparator compares its primary key, then
 * falls back through the other two of lecture name, lecturer (scope) and score, and finally to the
 * lecture id. Two entries therefore compare equal only when lecture, scope and score all match.
 * The score step reads only the first argument's ascending flag, so the order stays consistent
 * only when all sorted entries carry the same flag.
 */
package SourceFile;

import java.util.Comparator;

import org.jetbrains.annotations.NonNls;

public enum RankSortOrder implements Identifiable {
    SCORE("score", "Punktzahl, Name der Veranstaltung, Name der Lehrperson",
            new Comparator<RankingEntry>() {
                public int compare(RankingEntry entry1, RankingEntry entry2) {
                    // The score is compared in reverse. With ascending true, an entry scoring 8.0
                    // comes before one scoring 6.5, because Double.compare gives 1 and the
                    // negation makes it -1. A false flag flips this so lower scores lead.
                    int result = -Double.compare(entry1.score, entry2.score);
                    if (!entry1.ascending) {
                        result = -result;
                    }
                    if (result == 0) {
                        result = Messages.compareCollated(entry1.lecture.getName15(), entry2.lecture.getName15());
                        if (result == 0) {
                            result = entry1.scope.compareWith(entry2.scope);
                        }
                    }
                    if (result == 0) {
                        // This is the last tie-break: subtracting the lecture ids orders by id.
                        // For example, ids 12 and 40 give -28 and put lecture 12 first.
                        return entry1.lecture.getIdChecked() - entry2.lecture.getIdChecked();
                    }
                    return result;
                }
            }),
    LECTURE_NAME("lectureName", "Name der Veranstaltung, Name der Lehrperson, Punktzahl",
            new Comparator<RankingEntry>() {
                public int compare(RankingEntry entry1, RankingEntry entry2) {
                    int result = Messages.compareCollated(entry1.lecture.getName15(), entry2.lecture.getName15());
                    if (result == 0) {
                        result = entry1.scope.compareWith(entry2.scope);
                        if (result == 0) {
                            // Here the score uses Double.compare without negation, so with
                            // ascending true 6.5 sorts before 8.0, and a false flag reverses that.
                            result = Double.compare(entry1.score, entry2.score);
                            if (!entry1.ascending) {
                                result = -result;
                            }
                        }
                    }
                    if (result == 0) {
                        return entry1.lecture.getIdChecked() - entry2.lecture.getIdChecked();
                    }
                    return result;
                }
            }),
    LECTURER_NAME("lecturerName", "Name der Lehrperson, Name der Veranstaltung, Punktzahl",
            new Comparator<RankingEntry>() {
                public int compare(RankingEntry entry1, RankingEntry entry2) {
                    // The primary key is the lecturer the entry is scoped to, compared via
                    // Person.compareWith.
                    int result = entry1.scope.compareWith(entry2.scope);
                    if (result == 0) {
                        result = Messages.compareCollated(entry1.lecture.getName15(), entry2.lecture.getName15());
                        if (result == 0) {
                            result = Double.compare(entry1.score, entry2.score);
                            if (!entry1.ascending) {
                                result = -result;
                            }
                        }
                    }
                    if (result == 0) {
                        return entry1.lecture.getIdChecked() - entry2.lecture.getIdChecked();
                    }
                    return result;
                }
            });

    private String dbId;
    private String displayName;
    private Comparator<RankingEntry> comparator;

    RankSortOrder(@NonNls String dbId, String displayName, Comparator<RankingEntry> comparator) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.comparator = comparator;
    }

    public Comparator<RankingEntry> getComparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public String getDbId() {
        // This is the identifier written to settings storage. It differs from the constant name,
        // so lookups must use it rather than name().
        return dbId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
