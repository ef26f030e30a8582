/*
 * Response kinds; SurveyParticipation.computeState picks one from id, duration, token and
 * timestamps.
 */
package SourceFile;

enum ParticipationState {
	ONLINE_SHOWN, PENDING, ONLINE, PAPER_PARKED, PAPER, EXTERN,
}
