/*
 * Maps the e-mail import column. setValue checks the cell and stores it through setGroup, and
 * getDisplayValue reads it back through getGroup. formatSource shows the e-mail of the existing
 * course's person, and validate delegates to setValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class EmailColumn extends ImportColumn
{
   @Override
   public String getTitle()
   {
      return "E-Mail";
   }

   @Override
   public String formatValue(Object object)
   {
      return getDisplayValue((ImportParticipant) object);
   }

   public String getValueFor(Course stud)
   {
      return stud.getLecturer().getEmail();
   }

   public String setValue(String val, ImportParticipant im, List<ImportParticipant> col)
   {
      // Empty text is accepted and stored. Non-empty text that fails Stuff.isValidEmail returns a
      // message quoting the value, and nothing is stored.
      if ((!Stuff.isEmpty(val)) && (!Stuff.isValidEmail(val)))
         return val + " ist keine g\u00fcltige E-Mail-Adresse";
      im.setGroup(val);
      return null;
   }

   @Override
   public String validate(String val, Object object, List col)
   {
      return setValue(val, (ImportParticipant) object, col);
   }

   public String getDisplayValue(ImportParticipant im)
   {
      return im.getGroup();
   }

   @Override
   public String formatSource(Object entry)
   {
      return getValueFor((Course) entry);
   }
}
