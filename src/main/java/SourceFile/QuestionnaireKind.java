/*
 * Tells normal from generic questionnaires and maps each kind to the evaluation its questionnaires
 * belong to. resolve prefers the evaluation passed in and otherwise falls back to an
 * application-wide default, and getTypes lists the paper settings of that default evaluation. The
 * database identifier doubles as the display name, so display code shows "normal" or "generic".
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Distinguishes normal and generic questionnaires.
 */
public enum QuestionnaireKind implements Identifiable {

    NORMAL("normal"), GENERIC("generic");

    @NonNls
    private String dbId;

    QuestionnaireKind(@NonNls String s) {
        dbId = s;
    }

    @Override
    public String getDbId() {
        return dbId;
    }

    @Override
    public String getDisplayName() {
        return dbId;
    }

    public Evaluation resolveDefault() {
        return resolve(null, null);
    }

    /**
     * Same as {@link #resolveDefault()}: the evaluation the questionnaires of this kind belong to.
     */
    public Evaluation getValue() {
        return resolveDefault();
    }

    /**
     * NORMAL returns cur, or Application.getDatabase() when cur is null; GENERIC returns generic,
     * or the current project's unpublished evaluations when generic is null. Each kind ignores the
     * argument meant for the other.
     */
    public Evaluation resolve(Evaluation cur, Evaluation generic) {
        if (this == NORMAL) {
            if (cur != null) {
                return cur;
            } else {
                return Application.getDatabase();
            }
        } else {
            if (generic != null) {
                return generic;
            } else {
                return Application.getProject().getUnpublishedEvaluations();
            }
        }
    }

    /**
     * Gets all questionnaires "belonging" to this evaluation.
     *
     * @return the paper settings
     */
    public List<PaperSettings2> getTypes() {
        return PaperSettings2.listForCourse(resolveDefault(), this, true);
    }

    /**
     * The lookup compares case-sensitively, so "Normal" or a null id matches no constant and
     * throws IllegalArgumentException.
     */
    public static QuestionnaireKind fromDbId(String id) {
        for (QuestionnaireKind qk : values()) {
            if (qk.dbId.equals(id)) {
                return qk;
            }
        }
        throw new IllegalArgumentException("Unknown type: " + id);
    }
}
