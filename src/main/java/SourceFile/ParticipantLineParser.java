/*
 * Parses one CSV line per participant into ImportParticipant records, and later creates a course
 * from each record. Columns are read by position: first name and last name, then an optional
 * matriculation number, alias, permutation (only when the exam has permutations), validity flag
 * and one value per configured free parameter. Missing trailing columns keep their defaults. Names
 * and alias are truncated with a warning for each change, and a permutation given while online is
 * dropped and leaves a message that contentLength returns.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParticipantLineParser extends CsvImportTask<ImportParticipant>
{
   private static final Logger logger = Logger.getLogger(ParticipantLineParser.class.getName());
   private String importWarning;

   public ParticipantLineParser()
   {
      // Comment skipping is switched off, so every non-blank line is parsed as data.
      setSkipComments(false);
   }

   @Override
   protected void processLine(String line, int lineCounter, List<ImportParticipant> participantList, List<String> errorLines)
   {
      // Blank lines are skipped without being reported as errors.
      if (Stuff.isBlank(line, true))
         return;
      String alias = "";
      String matrikelNr = "";
      String permutation = "";
      String group = "";
      boolean valid = false;
      boolean permutationSet = false;
      String[] freeParams = new String[10];
      String[] lineArray = Stuff.splitCsvLine(line, getSeparator(), getQuoteChar());
      String vorname;
      String nachname;
      try
      {
         int colCount = 0;
         // A line with fewer than two columns throws here, and the catch turns it into an error
         // line; every later column is read only after a length check. "Anna" alone is an error,
         // while "Anna;Berg" yields a record with all optional fields at their defaults.
         vorname = lineArray[(colCount++)];
         nachname = lineArray[(colCount++)];
         if (lineArray.length > colCount)
         {
            matrikelNr = lineArray[(colCount++)];
            // Only all-digit values are kept: "12a", " 123" and "" are blanked and logged, but the
            // line is still imported.
            if (!matrikelNr.matches("^\\d+$"))
            {
               matrikelNr = "";
               logger.log(Level.WARNING, "No number for Matrikel in:" + line);
            }
         }
         if (lineArray.length > colCount)
         {
            alias = lineArray[(colCount++)].trim();
         }

         // The permutation column exists only when the exam has permutations; otherwise the next
         // column is read as the flag, so the file layout depends on the exam.
         if ((KlausApplication.getExamModel().hasPermutations()) &&
            (lineArray.length > colCount))
         {
            permutation = lineArray[(colCount++)];
            // variants cannot be pre-assigned in portal mode
            if ((KlausMain.isOnline()) && (!Stuff.isEmpty(permutation)))
            {
               permutationSet = true;
               permutation = "";
            }
         }
         if (lineArray.length > colCount)
         {
            // True for "true" in any letter case or exactly "1"; unlike AaClauseColumn, "ja" and
            // "yes" give false here.
            valid = (Boolean.parseBoolean(lineArray[colCount])) || (lineArray[colCount].equals("1"));
            colCount++;
         }
         for (int i = 0; i < 10; i++)
         {
            // A free-parameter slot takes a column only when its label is configured. Other slots
            // stay null and use no column, and configured slots past the end of the line get "".
            // With labels only for parameters 2 and 5, the next two columns fill array slots 1 and
            // 4.
            if (!Stuff.isEmpty(ParticipantForm.getFreeDbParam(i + 1).getString(Application.getDatabase())))
            {
               freeParams[i] = (lineArray.length > colCount ? lineArray[(colCount++)].trim() : "");
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
         logger.log(Level.WARNING, "Invalid line:" + line);
         errorLines.add(line);
         return;
      }
      // The limits are 100 for names and 40 for the alias, the same as in the column mappings.
      String shortVorname = Stuff.truncate(vorname, 100);
      if (!Messages.equalsCollated(shortVorname, vorname))
      {
         addTruncatedLineError(Messages.getString("participants.first.name", new Object[0]), vorname, shortVorname);
      }

      String shortNachname = Stuff.truncate(nachname, 100);
      if (!Messages.equalsCollated(shortNachname, nachname))
      {
         addTruncatedLineError(Messages.getString("participants.last.name", new Object[0]), nachname, shortNachname);
      }
      String shortAlias = Stuff.truncate(alias, 40);
      if (!Messages.equalsCollated(shortAlias, alias))
      {
         addTruncatedLineError(Messages.getString("participants.last.name", new Object[0]), alias, shortAlias);
      }

      // Names are stored untrimmed, the alias and free parameters were trimmed when read, the
      // permutation is trimmed here, and group is always empty.
      ImportParticipant theStudent = new ImportParticipant(shortAlias, matrikelNr, shortNachname, shortVorname, group, permutation.trim(), valid, freeParams);
      participantList.add(theStudent);
      if (permutationSet)
      {
         // The message is overwritten, not appended, so one text is kept however many lines
         // carried a permutation, and it stays set for later calls.
         this.importWarning = "Die Vorab-Zuweisung zu Varianten wird f\u00fcr Online-Pr\u00fcfungen nicht unterst\u00fctzt.\nDie gew\u00fcnschte Zuordnung von Pr\u00fcflingen zu Varianten wurde beim Import ignoriert.";
      }
   }

   @Override
   protected void importRow(ImportParticipant record)
   {
      // Uses createCourseWithOptions and passes no solution, unlike ParticipantDbImportAction.
      KlausMain.createCourseWithOptions(record.getEmail(),
            record.getMatriculationNumber(),
            record.getIdNumber(),
            record.getName(),
            record.getGroup(),
            record.getPermutation(),
            record.isValid(),
            record.getAnswers());
   }

   @Override
   public String getName()
   {
      return Messages.getString("importparticipants.ti.text", new Object[0]);
   }

   @Override
   protected String describeByteProgress(long bytesInFile, long bytesRead)
   {
      return Messages.getString("importparticipants.pr.reading", new Object[0]);
   }

   @Override
   protected String getProgressTitle()
   {
      return Messages.getString("importparticipants.it.loading.participants", new Object[0]);
   }

   @Override
   protected String describeRowProgress(int position, int total)
   {
      return Messages.getString("importparticipants.it.loading.participants", new Object[0]);
   }

   public String contentLength()
   {
      // Null unless some line carried a permutation in online mode.
      return this.importWarning;
   }
}
