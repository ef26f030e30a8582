/*
 * Column-assignment step for participant imports; it passes the columns and the import action
 * straight to ColumnAssignPanel.
 */
package SourceFile;

import java.util.List;

public class ParticipantImportList extends ColumnAssignPanel<ParticipantImportModel, Course, ImportParticipant>
{
   public ParticipantImportList(List<ImportColumn<Course, ImportParticipant>> columns, ParticipantDbImportAction action)
   {
      super(columns, action);
   }
}
