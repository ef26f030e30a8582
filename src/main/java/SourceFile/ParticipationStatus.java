package SourceFile;

/**
 * Participation status of a student based on exam participations.
 */
public enum ParticipationStatus {

    ONLY_PAPER,

    ONLY_ONLINE,

    ONLY_PENDING,

    PAPER_AND_ONLINE
}
