/*
 * Preview report of the gate import over the DefaultStep model; all behaviour is inherited.
 */
package SourceFile;

class GateImportPreviewStep extends ImportPreviewReport<DefaultStep, ParkedParticipants, ParticipantRef> {

}
