/*
 * Writes a CSV file with one header row and one row per filtered participant; the columns come
 * from the flags stored by configure, which must run before execute. execute first reads the
 * column delimiter, decimal separator and text delimiter from the user settings, falling back to
 * ';', the panel default and '"'. It writes the header in a fixed column order, then repeats the
 * same order and conditions for every participant row, so a change to one section must be mirrored
 * in the other. Each printed cell passes through Stuff.escapeCsv, and writeDelimiter puts the
 * separator before every cell except a row's first.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;

public class CsvExport extends ActionTask
{
   /**
    * Target file of the export; if opening it fails, execute reports the error through
    * ErrorReporter instead of throwing it.
    */
   private File outputFile;
   /**
    * Column selection flags are set only by configure; each one switches on a header cell and the
    * matching cell or cells in every row.
    */
   private boolean includeNames;
   private boolean includeIdNumber;
   private boolean includeAlias;
   private boolean includeQuestions;
   private boolean includeBlocks;
   private boolean includeTotalPoints;
   private boolean includeGrade;
   private boolean includeScannedPages;
   private boolean includeExtraColumns;
   private boolean includeTasks;
   private boolean includeDynamicGrades;
   private boolean includePassed;

   @Override
   public void execute() 
   {
   // try-with-resources closes the writer when any later step throws; the file is always written
   // as UTF-8, whatever delimiters are chosen.
   try(PrintWriter pw = new PrintWriter(outputFile, TextEncoding.UTF_8.getCharsetName()))
   {
     String columnDelim = Config.getSetting("user.column_delim");
     
       // A missing or empty setting falls back to ';'.
       if (Stuff.isEmpty(columnDelim))
         columnDelim = Character.toString(';');
       
       String decSep = Config.getSetting("user.dec_sep");
       if (Stuff.isEmpty(decSep))
         decSep = String.valueOf(CsvDelimiterPanel.DECIMAL_SEPARATOR_DEFAULT);
       
       // The number symbols come from the application locale with only the decimal separator
       // replaced, and only the first character of the setting counts; with "," a value of 1.5
       // prints as "1,5".
       DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Messages.getLocale2());
       dfs.setDecimalSeparator(decSep.charAt(0));
       
       String textDelim = Config.getSetting("user.text_delim");
       if (Stuff.isEmpty(textDelim))
         textDelim = Character.toString('"');
       
       FragenkatalogQuestionCatalog fragenkatalog = KlausApplication.getExamModel();
       // Questions and blocks default to empty lists, so their header and row loops run zero times
       // when the flags are off.
       List frageList = Collections.emptyList();
       if (includeQuestions)
         frageList = KlausApplication.getActiveQuestions();
       List questionBlocks = Collections.emptyList();
       if (includeBlocks)
         questionBlocks = ExamStructurePerspective.deactivateView();
       
       boolean isFirst = true;
       
       if (includeNames)
       {
         isFirst = false;
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("participants.last.name", new Object[0])));
         pw.print(columnDelim);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("participants.first.name", new Object[0])));
       }
       
       if (includeIdNumber) {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("participantaliastype.id.number", new Object[0])));
       }
       
       if (includeAlias)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("participantstable.tc.alias", new Object[0])));
       }
       // Read once for the whole header; it decides whether question headers may use external ids.
       boolean showExtId = Boolean.valueOf(fragenkatalog.getSettingValue(CatalogSetting.USE_EXTID_IN_RAWDATA)).booleanValue();
       
       // The counter starts at 1, so the fallback header is the localized question label, "_" and
       // the 1-based position, e.g. label_3 for the third question; the external id replaces this
       // only when it is non-empty and the catalog setting is on.
       for (int j = 1; j <= frageList.size(); j++)
       {
         Frage frage = (Frage)frageList.get(j - 1);
         String extId = frage.getExternalId();
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         if ((!Stuff.isEmpty(extId)) && (showExtId)) {
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, extId));
         } else
         {
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("klausexport.question", new Object[0]) + "_" + j));
         }
       }
       for (QuestionBlock3 block : (List<QuestionBlock3>) questionBlocks)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         // A block with no name gets a numbered label built from its group position.
         String displName = block.getName11();
         if (Stuff.isEmpty(displName))
           displName = Messages.getString("klausresultannouncement.block.number", new Object[] { Integer.valueOf(QuestionNumbering.getGroupPosition(block)) });
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, displName));
       }
       if (includeTotalPoints)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("klausexport.total.points", new Object[0])));
       }
       
       if (includeGrade)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("gradestable.cl.grade", new Object[0])));
       }
       
       if (includeScannedPages)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("klausexport.scanned.pages", new Object[0])));
       }
       
       if (includeDynamicGrades)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("klausexport.dynamic.grades", new Object[0])));
       }
       
       // Both a disabled flag and a null result end as an empty list, so the row loop can iterate
       // without a null check.
       List actExtraInfo = null;
       if (includeExtraColumns) {
         actExtraInfo = ExamStructurePerspective.activateView();
       }
       if (actExtraInfo == null)
         actExtraInfo = Collections.emptyList();
       
       for (Frage question : (List<Frage>) actExtraInfo)
       {
         isFirst = writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, question.getLabel(Language.CANONICAL_LANGUAGE)));
       }

       // free parameter columns are only exported for plain paper exams
       boolean[] freeParamVisible = new boolean[0];
       if ((includeTasks) && (!KlausApplication.isTwoSheetPrint()) && (!KlausApplication.isOnlineMode())) {
         // Ten fixed slots: slot i reads free parameter i+1 and is shown only when its label is
         // non-blank. The same array drives the row loop, which keeps header and cells aligned.
         freeParamVisible = new boolean[10];
         for (int i = 0; i < 10; i++)
         {
           String label = ParticipantForm.getFreeDbParam(i + 1).readValue(Application.getDatabase());
           freeParamVisible[i] = (!Stuff.isBlank(label, true));
           if (freeParamVisible[i])
           {
             isFirst = writeDelimiter(pw, columnDelim, isFirst);
             pw.print(Stuff.escapeCsv(columnDelim, textDelim, label));
           }
         }
       }
       if (includePassed)
       {
         // This is the last column, so the returned flag is not needed any more.
         writeDelimiter(pw, columnDelim, isFirst);
         pw.print(Stuff.escapeCsv(columnDelim, textDelim, Messages.getString("klausexport.passed", new Object[0])));
       }
       pw.println();
       
       // Rows follow the currently filtered participants, and each row resets its own first-cell
       // flag.
       List participantList = KlausApplication.getFilteredParticipants();
       DecimalFormat df = new DecimalFormat();
       df.setDecimalFormatSymbols(dfs);
       for (Course course : (List<Course>) participantList)
       {
         boolean first = true;
         
         // Names and alias come from the course's person, while the id number comes from the
         // course itself.
         Person student = course.getLecturer();
         
         if (includeNames)
         {
           first = false;
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, student.getLastName()));
           pw.print(columnDelim);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, student.getFirstName()));
         }
         
         if (includeIdNumber)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, course.getKvvId()));
         }
         
         if (includeAlias)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, student.getCode()));
         }
         
         for (Frage question : (List<Frage>) frageList)
         {
           first = writeDelimiter(pw, columnDelim, first);
           // A participant with no answers at all gets empty score cells instead of 0, which keeps
           // "no answers" apart from a zero score. Points are kept in thousandths and converted,
           // so 2500 prints as 2.5.
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, !ScoreCache.hasAnyAnswer(course) ? "" : 
             df.format(ExamCourse.thousandthsToDouble(ScoreCache.getPoints(course, question)))));
         }
         
         for (QuestionBlock3 block : (List<QuestionBlock3>) questionBlocks)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, !ScoreCache.hasAnyAnswer(course) ? "" : df.format(ExamCourse.thousandthsToDouble(ScoreCache.getPartPoints(course, block)))));
         }
 
         Double punkte = ExamCourse.thousandthsToDouble(ScoreCache.getTotalPoints(course));
         if (includeTotalPoints)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, !ScoreCache.hasAnyAnswer(course) ? "" : df.format(punkte)));
         }
         
         if (includeGrade)
         {
           first = writeDelimiter(pw, columnDelim, first);
           // The grade cell is printed even for participants without any answer.
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, fragenkatalog.getGradeFor(course).getDisplayName()));
         }
         
         if (includeScannedPages)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, String.valueOf(course.countRawData())));
         }
         
         if (includeDynamicGrades)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, String.valueOf(ScoreCache.getGrade(course))));
         }
         
         for (Frage question : (List<Frage>) actExtraInfo)
         {
           first = writeDelimiter(pw, columnDelim, first);
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, ScoreCache.joinFreeTextAnswers(course, question)));
         }
         
         for (int i = 0; i < freeParamVisible.length; i++) {
           if (freeParamVisible[i])
           {
             String freeAtt = course.getFreeAttribute(i + 1);
             // The delimiter is written even for a blank value, so the row keeps as many cells as
             // the header; only non-blank values are printed.
             first = writeDelimiter(pw, columnDelim, first);
             if (!Stuff.isBlank(freeAtt, true))
               pw.print(Stuff.escapeCsv(columnDelim, textDelim, freeAtt));
           }
         }
         if (includePassed)
         {
           writeDelimiter(pw, columnDelim, first);
           String passedCol = "";
           // The passed cell stays empty without answers; otherwise it holds a localized yes or
           // no.
           if (ScoreCache.hasAnyAnswer(course)) {
             passedCol = Messages.getString(
               ScoreCache.isPassed(course) ? "tmodelklausresult.passedcol.yes" : "tmodelklausresult.passedcol.no", new Object[0]);
           }
           
           pw.print(Stuff.escapeCsv(columnDelim, textDelim, passedCol));
         }
         
         pw.println();
       }
     }
     catch (IOException e) {
       // A failure to open or create the file is reported with the file name instead of being
       // propagated.
       ErrorReporter.handle(Messages.getString("klausexport.er.could.not.open", new Object[] { outputFile }), e, true, null, getClass());
     }
   }
   
   /**
    * Prints the delimiter unless this is the row's first cell and always returns false, so callers
    * assign the result back to their first-cell flag.
    */
   private boolean writeDelimiter(PrintWriter pw, String columnDelim, boolean wasFirst)
   {
     if (!wasFirst)
       pw.print(columnDelim);
     return false;
   }
   
   @Override
   public String getName()
   {
     return Messages.getString("klausexport.in.exporting.csv", new Object[0]);
   }
   
   @Override
   public DuplexMode progressDialogLevel()
   {
     return DuplexMode.DELAYED;
   }
   

   /**
    * Stores the target file and the column flags for the next execute run; with every flag false,
    * execute writes only line breaks, one for the header and one per participant.
    */
   public void configure(File theFile, boolean isIncludeNames, boolean isIncludeIdNumber, boolean isIncludeAlias, boolean isIncludeQuestions, boolean isIncludeBlocks, boolean isIncludeTotalPoints, boolean isIncludeGrade, boolean isIncludeScannedPages, boolean isIncludeExtraColumns, boolean isIncludeTasks, boolean isIncludeDynamicGrades, boolean isIncludePassed)
   {
     outputFile = theFile;
     includeNames = isIncludeNames;
     includeIdNumber = isIncludeIdNumber;
     includeAlias = isIncludeAlias;
     includeQuestions = isIncludeQuestions;
     includeBlocks = isIncludeBlocks;
     includeTotalPoints = isIncludeTotalPoints;
     includeGrade = isIncludeGrade;
     includeScannedPages = isIncludeScannedPages;
     includeExtraColumns = isIncludeExtraColumns;
     includeTasks = isIncludeTasks;
     includeDynamicGrades = isIncludeDynamicGrades;
     includePassed = isIncludePassed;
   }
 }
