/*
 * Lists the field statistics the dialog offers; each label is what the type's toString shows in
 * the selection box and in the help text.
 */
package SourceFile;

/**
 * types of field statistics that are supported
 */
enum StatisticsType {

    VOTES_BY_DATE("Anzahl Bögen nach Abgabedatum"),
    VOTES_BY_QUESTION("Häufigkeit nach Fragen"),
    VOTES_BY_PARTICIPANTS("Häufigkeit nach Befragten"),
    VOTES_BY_ANSWERS("Häufigkeit nach Antworten");

    private final String label;

    StatisticsType(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * return types of options that can be exported for an evaluation
     */
    static StatisticsType[] availableTypesFor(final Evaluation database) {
        final ParticipantType participantType = database.getParticipantType();
        // For these two participant types the per-participant statistic is left out, which leaves
        // the date, question and answer statistics in that order.
        if (participantType == ParticipantType.ANONYMOUS_NOGROUPS || participantType == ParticipantType.KNOWN_NO_MAPPING) {
            return new StatisticsType[]{VOTES_BY_DATE, VOTES_BY_QUESTION, VOTES_BY_ANSWERS};
        }
        return StatisticsType.values();
    }

}
