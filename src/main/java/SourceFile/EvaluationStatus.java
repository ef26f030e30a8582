/*
 * Lists the portal status choices for a course, each with a German label, a description and the
 * EvaluationState it maps to. GET_FROM_EVAL and TIMED have no state of their own. fromDbId turns a
 * stored order number back into a constant, and getDbId builds a text key from that same order.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum EvaluationStatus implements Identifiable {
    /**
     * With no state, this and TIMED are skipped by fromDbId's matching, so fromDbId never returns
     * TIMED.
     */
    GET_FROM_EVAL("Von der Evaluation übernehmen",
            "Der Status wird von der Evaluation übernommen.",
            null),
    TIMED("Zeitgesteuert",
            "Zwischen Start- und Endtermin entspricht dies der Option " +
                    "\"Durchführen\", außerhalb dieses Zeitraums den unter " +
                    "Portal->Einstellungen gesetzten Werten.",
            null),
    PREPARE("Vorschau",
            "Im Portal ist nur eine Voransicht des Fragebogens zugänglich.",
            EvaluationState.PREPARE),
    RUN("Durchführen",
            "Bewertungen können mit gültigem Token abgegeben werden; ob auch " +
                    "Voransicht und Ergebnisse verfügbar sind, hängt von den " +
                    "Einstellungen in der Evaluation ab.",
            EvaluationState.RUN),
    OFFLINE("Nicht im Portal",
            "Die Veranstaltung erscheint an keiner Stelle des Portals.",
            EvaluationState.OFFLINE),
    FINISHED("Ergebnisse veröffentlichen",
            "Die Links auf die Ergebnisse erscheinen, wenn die " +
                    "Veranstaltung nicht privat ist und die Einstellungen " +
                    "zur Lehrperson erlauben, dass Ergebnisse " +
                    "veröffentlicht werden dürfen.",
            EvaluationState.FINISHED);

    private String label;
    private String description;
    private EvaluationState evalStatus;

    EvaluationStatus(String label, String description,
                     EvaluationState evalStatus) {
        this.label = label;
        this.description = description;
        this.evalStatus = evalStatus;
    }

    public EvaluationState getEvalStatus() {
        return evalStatus;
    }

    /**
     * Same as {@link #getEvalStatus()}.
     */
    public EvaluationState getState() {
        return evalStatus;
    }

    @Override
    public String toString() {
        // String conversion shows the German label, the same text getDisplayName returns.
        return label;
    }

    public static EvaluationStatus fromDbId(Integer dbId) {
        if (dbId != null) {
            // Compares dbId with each state's getOrder in declaration order, and the first match
            // wins. For example, RUN's order gives RUN. A null dbId, or one that matches no state,
            // falls back to GET_FROM_EVAL.
            for (EvaluationStatus status : values()) {
                EvaluationState evalStatus = status.evalStatus;
                if (evalStatus != null && dbId.equals(evalStatus.getOrder())) {
                    return status;
                }
            }
        }
        return GET_FROM_EVAL;
    }

    public boolean isRun() {
        return this == RUN;
    }

    /**
     * Same as {@link #isRun()}.
     */
    public boolean isRunning() {
        return this == RUN;
    }

    /**
     * Whether the course is put online, that is, ratings can be given in the portal; same as
     * {@link #isRun()}.
     */
    public boolean isOnline() {
        return this == RUN;
    }

    /**
     * Same as {@link #fromDbId(Integer)}.
     */
    public static EvaluationStatus loadFromDB2(Integer dbId) {
        return fromDbId(dbId);
    }

    @Override
    public @NonNls String getDbId() {
        // Gives "vastatus." followed by the state's order, or "vastatus.eval" when there is no
        // state. GET_FROM_EVAL and TIMED therefore share the same key.
        return "vastatus." + (evalStatus == null ? "eval" : evalStatus.getOrder());
    }

    @Override
    public String getDisplayName() {
        return label;
    }
}
