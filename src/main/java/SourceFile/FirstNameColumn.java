/*
 * Maps the first-name import column. setValue truncates the cell to the limit of 100, adds a
 * wizard warning when that changed the text, and stores the result through setEmail, which
 * getDisplayValue reads back. formatSource shows the first name of the existing course's person,
 * and validate delegates to setValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class FirstNameColumn extends ImportColumn
{
   @Override
   public String getTitle()
   {
      return Messages.getString("importparticipant.first.name", new Object[0]);
   }

   @Override
   public String formatValue(Object object)
   {
      return getDisplayValue((ImportParticipant) object);
   }

   public String getValueFor(Course stud)
   {
      return stud.getLecturer().getFirstName();
   }

   public String setValue(String val, ImportParticipant im, List<ImportParticipant> col)
   {
      String orig = val;
      // If truncation changes the name, one warning with both the old and the new text is added;
      // addWarning keeps identical messages only once.
      val = Stuff.truncate(val, 100);
      if (!Messages.equalsCollated(val, orig))
      {
         ParticipantImportWizard.addWarning(Messages.getString("participants.first.name", new Object[0]), orig, val);
      }
      im.setEmail(val);
      return null;
   }

   @Override
   public String validate(String val, Object object, List col)
   {
      return setValue(val, (ImportParticipant) object, col);
   }

   public String getDisplayValue(ImportParticipant im)
   {
      return im.getEmail();
   }

   @Override
   public String formatSource(Object entry)
   {
      return getValueFor((Course) entry);
   }
}
