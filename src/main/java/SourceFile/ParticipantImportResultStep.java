/*
 * Result report of the participant import wizard; all behaviour is inherited.
 */
package SourceFile;

class ParticipantImportResultStep extends ImportPreviewReport<ParticipantImportModel2, Participant, ActionKind> {

}
