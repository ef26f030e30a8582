/*
 * First wizard step: the user picks a file to open, and the step describes which columns the file
 * should contain. The constructor builds that description from the base columns and the optional
 * columns, joining each list with ", " and a localized "and" before the last item. getAction only
 * stores the chosen file on the step's model and returns null, so this step starts no task itself.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

public class ParticipantFileChooser extends AbstractFileChooseStep<ParticipantImportModel>
{
   private static final Logger logger = Logger.getLogger(ParticipantFileChooser.class.getName());

   protected ParticipantFileChooser(List<ImportColumn<Course, ImportParticipant>> baseColumns, List<ImportColumn<Course, ImportParticipant>> columnVector)
   {
      super(buildDescription(baseColumns, columnVector));
   }

   private static String buildDescription(List<ImportColumn<Course, ImportParticipant>> baseColumns, List<ImportColumn<Course, ImportParticipant>> columnVector)
   {
      String additionalColumns = "";
      // The optional paragraph is built only when there are optional columns, and two line breaks
      // are appended so it stands apart inside the main message.
      if ((columnVector != null) && (!columnVector.isEmpty()))
      {
         additionalColumns =
            Messages.getString("importparticipants.choose.file.description.optional",
               new Object[]{
                  Stuff.joinList(columnVector, 0, "{0}",
                     ", ", Messages.getString("generic.enum.seperator.and",
                     new Object[0]), true)
               }) +
                  "\n\n";
      }

     // The base column list fills the first placeholder and the optional paragraph the second;
     // with no optional columns the second placeholder gets an empty string.
     return Messages.getString("importparticipants.choose.file.description",
          new Object[] {Stuff.joinList(baseColumns, 0, "{0}",
                 ", ", Messages.getString("generic.enum.seperator.and",
                       new Object[0]), true), additionalColumns });
   }

   @Override
   protected FileDialogMode getChooserType()
   {
      return FileDialogMode.OPEN_FILE;
   }

   @Override
   public ActionTask getAction()
   {
      // The step's model receives the selected file; returning null means this step starts no
      // task.
      data.setFile(getSelectedFile());
      return null;
   }

   @Override
   protected String getDialogTitle()
   {
      return "import.participants";
   }

   @Override
   protected String getFilterName()
   {
      return null;
   }

   @Override
   protected String getDescription()
   {
      return null;
   }
}
