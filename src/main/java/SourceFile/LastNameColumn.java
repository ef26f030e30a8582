/*
 * Maps the last-name import column. setValue truncates the cell to the limit of 100, adds a wizard
 * warning when that changed the text, and stores the result through setMatriculationNumber, which
 * getDisplayValue reads back. formatSource shows the last name of the existing course's person,
 * and validate delegates to setValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class LastNameColumn extends ImportColumn
{
   @Override
   public String getTitle()
   {
      return Messages.getString("importparticipant.last.name", new Object[0]);
   }

   @Override
   public String formatValue(Object object)
   {
      return getDisplayValue((ImportParticipant) object);
   }

   public String getValueFor(Course stud)
   {
      return stud.getLecturer().getLastName();
   }

   public String setValue(String val, ImportParticipant im, List<ImportParticipant> col)
   {
      String orig = val;
      // A value that truncation changes produces one warning with the original and the shortened
      // text.
      val = Stuff.truncate(val, 100);
      if (!Messages.equalsCollated(val, orig))
      {
         ParticipantImportWizard.addWarning(Messages.getString("participants.last.name", new Object[0]), orig, val);
      }
      im.setMatriculationNumber(val);
      return null;
   }

   @Override
   public String validate(String val, Object object, List col)
   {
      return setValue(val, (ImportParticipant) object, col);
   }

   public String getDisplayValue(ImportParticipant im)
   {
      return im.getMatriculationNumber();
   }

   @Override
   public String formatSource(Object entry)
   {
      return getValueFor((Course) entry);
   }
}
