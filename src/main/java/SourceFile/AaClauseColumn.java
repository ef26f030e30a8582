/*
 * Maps one import column onto a participant's boolean flag. During import, setValue turns the cell
 * text into that flag, and formatSource reads the matching extended attribute of an existing
 * course for comparison. validate only delegates to setValue, so checking a cell and storing its
 * value happen in one step.
 */
package SourceFile;

import java.util.List;

class AaClauseColumn extends ImportColumn
{
   @Override
   public String getTitle()
   {
      return Messages.getString("importparticipant.aaclause", new Object[0]);
   }

   @Override
   public String formatValue(Object object)
   {
      return getDisplayValue((ImportParticipant) object);
   }

   public String getValueFor(Course stud)
   {
      return stud.getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE);
   }

   public String setValue(String val, ImportParticipant im, List<ImportParticipant> col)
   {
      // The flag becomes true for "true" in any letter case, or for "1", "ja" or "yes" compared
      // with the locale collation; all other text gives false, and the method always returns null,
      // so this column never reports an error.
      im.setValid((Boolean.parseBoolean(val)) || (Messages.equalsCollated("1", val)) || (Messages.equalsCollated("ja", val)) || (Messages.equalsCollated("yes", val)));
      return null;
   }

   @Override
   public String validate(String val, Object object, List col)
   {
      return setValue(val, (ImportParticipant) object, col);
   }

   public String getDisplayValue(ImportParticipant im)
   {
      return im.getValidLabel();
   }

   @Override
   public String formatSource(Object entry)
   {
      return getValueFor((Course) entry);
   }
}
