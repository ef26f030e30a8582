/*
 * Maps one free-parameter column, where index is the 1-based parameter number and title is the
 * label shown as the column header. setValue stores the cell into the participant's answer slot
 * for that index, and getDisplayValue reads the answer array at index minus one. formatSource
 * shows the course's free attribute with the same number, and validate delegates to setValue.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Level;

class QuestionColumn extends ImportColumn
{
   private int index;
   private String title;

   public QuestionColumn(int index, String title)
   {
      this.index = index;
      this.title = title;
   }

   @Override
   public String getTitle()
   {
      return this.title;
   }

   @Override
   public String formatValue(Object object)
   {
      return getDisplayValue((ImportParticipant) object);
   }

   public String getValueFor(Course stud)
   {
      return stud.getFreeAttribute(this.index);
   }

   public String setValue(String val, ImportParticipant im, List<ImportParticipant> col)
   {
      // Any Throwable from setAnswer is logged and turned into a localized error message instead
      // of stopping the import.
      try
      {
         im.setAnswer(this.index, val);
         return null;
      }
      catch (Throwable ex)
      {
         ParticipantImportWizard.logger.log(Level.SEVERE, "", ex);
      }
      return Messages.getString("klausimportparticipantswizard.er.couldnotsetvalue", new Object[0]);
   }

   @Override
   public String validate(String val, Object object, List col)
   {
      return setValue(val, (ImportParticipant) object, col);
   }

   public String getDisplayValue(ImportParticipant im)
   {
      // Converts to a 0-based position, so parameter 1 reads element 0; an index above the array
      // length throws.
      return im.getAnswers()[(this.index - 1)];
   }

   @Override
   public String formatSource(Object entry)
   {
      return getValueFor((Course) entry);
   }
}
