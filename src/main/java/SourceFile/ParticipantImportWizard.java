/*
 * Runs the participant import as a three-step wizard: choose a file, assign columns, show a
 * preview, after which getAction hands back the database import task. createModel builds the
 * model, the import action and all three steps together, so the steps exist only once the model
 * has been created. The columns are first name and last name, followed by optional columns that
 * depend on the exam's permutations, its link to an exam, its ten free parameters and the
 * online-portal feature. The column setters report truncated values through addWarning into a
 * static list shared by every wizard instance.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class ParticipantImportWizard extends ImportStepBase
{
   static final Logger logger = Logger.getLogger(ParticipantImportWizard.class.getName());
   /**
    * Fixed optional columns; createColumnSteps copies this list before appending, so the static
    * list is never changed after class loading.
    */
   private static final List<ImportColumn<Course, ImportParticipant>> steps;
   private ParticipantFileChooser fileChooserStep;
   private ParticipantImportList listStep;
   private ParticipantImportResult resultStep;
   private ParticipantDbImportAction importAction;
   /**
    * Truncation messages from the column setters; addWarning keeps each message only once.
    */
   protected static Vector<String> warnings;

   static
   {
      steps = new LinkedList();
      steps.add(new IdNumberImportField());
      steps.add(new IdentifierColumn());
      warnings = new Vector();
   }

   public ParticipantImportWizard()
   {
      super(Messages.getString("klausimportparticipantswizard.ti", new Object[0]));
   }

   protected ParticipantImportModel buildModel()
   {
      ParticipantImportModel data = new ParticipantImportModel();
      this.importAction = new ParticipantDbImportAction(data);
      // The file description lists the base columns as required and the others as optional; the
      // list step gets both, base columns first.
      List<ImportColumn<Course, ImportParticipant>> baseColumns = refresh();
      List<ImportColumn<Course, ImportParticipant>> columnVector = createColumnSteps();
      List<ImportColumn<Course, ImportParticipant>> allColumns = StreamEx.of(baseColumns).append(columnVector).toList();
      this.fileChooserStep = new ParticipantFileChooser(baseColumns, columnVector);
      this.listStep = new ParticipantImportList(allColumns, this.importAction);
      this.resultStep = new ParticipantImportResult();
      return data;
   }

   private List<ImportColumn<Course, ImportParticipant>> refresh()
   {
      return List.of(new FirstNameColumn(), new LastNameColumn());
   }

   private List<ImportColumn<Course, ImportParticipant>> createColumnSteps()
   {
      List<ImportColumn<Course, ImportParticipant>> columnVector = new LinkedList(steps);

      // A permutation column is offered only when the exam has permutations and the application is
      // not online.
      if (!KlausApplication.getExamModel().getPermutations().isEmpty())
      {
         if (!KlausMain.isOnline())
         {
            columnVector.add(new PermutationImportField());
         }
      }
      if (KlausApplication.isLinkedToExam())
      {
         columnVector.add(new AaClauseColumn());
      }
      // Free parameters 1 to 10: each one with a non-empty label gets a column titled with that
      // label.
      for (int i = 1; i <= 10; i++)
      {
         String txt = ParticipantForm.getFreeDbParam(i).getString(Application.getDatabase());
         if (!Stuff.isEmpty(txt))
         {
            columnVector.add(new QuestionColumn(i, txt));
         }
      }
      if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
      {
         columnVector.add(new EmailColumn());
      }
      return columnVector;
   }

   @Override
   protected WizardStep<ParticipantImportModel> nextStep()
   {
      if (this.currentStep == this.fileChooserStep)
         return this.listStep;
      if (this.currentStep == this.listStep)
         return this.resultStep;
      return null;
   }

   @Override
   protected WizardStep<ParticipantImportModel> firstStep()
   {
      return this.fileChooserStep;
   }

   @Override
   protected boolean hasNextStep()
   {
      // hasNextStep is simply the negation of isLastStep.
      return !isLastStep();
   }

   @Override
   protected boolean isLastStep()
   {
      return this.currentStep == this.resultStep;
   }

   @Override
   public ActionTask getAction()
   {
      // Clears the reimport flag, then returns the same action instance on every call.
      this.importAction.setReimport(false);
      return this.importAction;
   }

   protected static void addWarning(String field, String orig, String newStr)
   {
      // The message holds the field name, the original and the shortened text; an identical
      // message is stored once, so the same truncation on several rows adds a single entry.
      String warnString = Messages.getString("importcvs.it.line.truncated", new Object[] { field, orig, newStr });
      if (!warnings.contains(warnString))
         warnings.add(warnString);
   }

   @Override
   public String getName()
   {
      return Messages.getString("klausimportparticipantswizard.name", new Object[0]);
   }

   @Override
   public String getDescription()
   {
      return getName();
   }

   @Override
   protected WizardModel createModel()
   {
      return buildModel();
   }
}
