/*
 * Preview report step typed for participant imports, adding no behavior.
 */
package SourceFile;

public class ParticipantImportResult extends ImportPreviewReport<ParticipantImportModel, Course, ImportParticipant>
{
}
