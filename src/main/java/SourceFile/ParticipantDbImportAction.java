/*
 * Turns each parsed import record into a course. createRecord supplies an empty ImportParticipant
 * for the column mappings to fill, and importRecord casts the filled record and passes its fields
 * to KlausMain.createCourseFull. The model given to the constructor is handed to the base task
 * unchanged, and the progress texts come from the overrides.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;

import java.util.logging.Logger;

public class ParticipantDbImportAction extends CsvImportTask2
{
   private static final Logger logger = Logger.getLogger(ParticipantDbImportAction.class.getName());

   public ParticipantDbImportAction(ParticipantImportModel refresh)
   {
      super(refresh);
   }

   protected ImportParticipant createImportData()
   {
      // Blank record: only the second text field starts as an empty string, the other text fields
      // are null, the flag is false, and there are ten answer slots for QuestionColumn to fill.
      return new ImportParticipant(null, "", null, null, null, null, false, new String[10]);
   }

   @Override
   protected String getProgressTitle()
   {
      return Messages.getString("klausimportcsvparticipantsaction.writetodb", new Object[0]);
   }

   @Override
   protected String formatImportProgress(int processed, int total)
   {
      // Count of created records out of the total, e.g. "3 von 10 angelegt".
      return processed + " von " + total + " angelegt";
   }

   @Override
   protected String formatReadProgress(long bytesInFile, long bytesRead)
   {
      return bytesInFile + " von " + bytesRead + " eingelesen";
   }

   protected void importParticipant(ImportParticipant record)
   {
      // Passes the solution as well, which the line parser's import does not.
      KlausMain.createCourseFull(record.getEmail(),
            record.getMatriculationNumber(),
            record.getIdNumber(),
            record.getName(),
            record.getGroup(),
            record.getPermutation(),
            record.isValid(),
            record.getAnswers(),
            record.getSolution());
   }

   @Override
   public String getName()
   {
      return Messages.getString("klausimportcsvparticipantsaction.name", new Object[0]);
   }

   @Override
   protected Object createRecord()
   {
      return createImportData();
   }

   @Override
   protected void importRecord(Object recordObj)
   {
      ImportParticipant record = (ImportParticipant) recordObj;
      importParticipant(record);
   }
}
