/*
 * Maps the identifier import column. setValue truncates the cell to the limit of 40, adds a wizard
 * warning when that changed the text, and stores the result through setName, which getDisplayValue
 * reads back. formatSource shows the code of the existing course's person, and validate delegates
 * to setValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class IdentifierColumn extends ImportColumn
{
   @Override
   public String getTitle()
   {
      return Messages.getString("importparticipant.kennung", new Object[0]);
   }

   @Override
   public String formatValue(Object object)
   {
      return getDisplayValue((ImportParticipant) object);
   }

   public String getValueFor(Course stud)
   {
      return stud.getLecturer().getCode();
   }

   public String setValue(String val, ImportParticipant im, List<ImportParticipant> col)
   {
      String orig = val;
      // A value that truncation changes produces one warning carrying both versions; duplicate
      // messages are dropped by addWarning.
      val = Stuff.truncate(val, 40);
      if (!Messages.equalsCollated(val, orig))
      {
         ParticipantImportWizard.addWarning(Messages.getString("participants.last.name", new Object[0]), orig, val);
      }
      im.setName(val);
      return null;
   }

   @Override
   public String validate(String val, Object object, List col)
   {
      return setValue(val, (ImportParticipant) object, col);
   }

   public String getDisplayValue(ImportParticipant im)
   {
      return im.getName();
   }

   @Override
   public String formatSource(Object entry)
   {
      return getValueFor((Course) entry);
   }
}
