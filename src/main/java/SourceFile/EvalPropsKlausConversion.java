/*
 * Renames exam properties from dotted or snake-case keys to camel-case keys through an
 * EvalPropertyConverter built directly on the connection. Calls with a lambda rewrite the stored
 * value while renaming. Flags are normalised to "ja" or "nein", and a few coded values are mapped
 * to enum database ids. Calls without a lambda carry the value over under the new key.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Function;

/**
 * This converts the exam properties to new keys. Each key is either copied with a value transform
 * or passed to convert.
 */
public class EvalPropsKlausConversion extends EvalResourceMigration {

  @Override
  public String getName() {
    return "convert_evalprops_klaus";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2022, Calendar.AUGUST, 10, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    EvalPropertyConverter pc = new EvalPropertyConverter(aCon, aDialect);

    // Case-insensitive check: "JA", "ja" and "TRUE" give "ja"; "1", "false" and "" give "nein".
    Function<String, String> transformBoolValue = v -> v.equalsIgnoreCase("ja") || v.equalsIgnoreCase(String.valueOf(true)) ?
        "ja" : "nein";

    // An exam color code that ParticipantColor.fromCode does not recognise yields an empty string;
    // a known code is stored as the text that Stuff.colorToString returns for its color.
    pc.convert("exam_encode_into_radios", "examEncodeIntoRadiosColor", (v) -> {
      ParticipantColor pColor = ParticipantColor.fromCode(v);
      return pColor == null ? "" : Stuff.colorToString(pColor.getColor());
    });

    // The keys passed to convert have no value transform here. Keep each one paired with
    // its new key when adding entries.
    pc.convert("print.concept.page.count", "printConceptPageCount");
    pc.convert("print.concept.page.text", "printConceptPageText");
    // The print and user flags from here on pass through transformBoolValue, so any legacy
    // spelling is stored as "ja" or "nein".
    pc.convert("print.question.points", "printQuestionPoints", transformBoolValue);
    pc.convert("print.question.numbers", "printQuestionNumbers", transformBoolValue);
    pc.convert("print.questionsheet.before.answersheet", "printQuestionsheetBeforeAnswersheet", transformBoolValue);
    pc.convert("user.can.change.exam", "userCanChangeExam", transformBoolValue);
    pc.convert("exam_grading_changeable", "examGradingChangeable", transformBoolValue);
    pc.convert("exam_results_available", "examResultsAvailable", transformBoolValue);
    pc.convert("answersheet.filename", "answersheetFilename");
    pc.convert("questsheet.filename", "questsheetFilename");
    pc.convert("answersheet.filepattern", "answersheetFilepattern");
    pc.convert("answersheet.filepattern.fixed", "answersheetFilepatternFixed");
    pc.convert("answersheet.filepattern.integrated", "answersheetFilepatternIntegrated");
    pc.convert("answersheet.filepattern.matrix", "answersheetFilepatternMatrix");
    pc.convert("answersheet.filepattern.split", "answersheetFilepatternSplit");
    pc.convert("exam.print.onepdf", "examPrintOnePdf", transformBoolValue);
    pc.convert("exam.print.twopdf", "examPrintTwoPdf", transformBoolValue);
    pc.convert("exam.pdf.font.filename", "examPdfFontFilename");
    pc.convert("key.annotation.field", "keyAnnotationField");
    pc.convert("key.answer.sheet.prolog", "keyAnswerSheetProlog");
    pc.convert("key.answer.sheet.epilog", "keyAnswerSheetEpilog");
    pc.convert("exam.sheet.topright.anon", "examSheetToprightAnon");
    pc.convert("exam.sheet.topright.generic", "examSheetToprightGeneric");
    pc.convert("exam.answersheet.topright.named", "examAnswersheetToprightNamed");
    pc.convert("exam.questionsheet.topright.anon", "examQuestionsheetToprightAnon");
    pc.convert("exam.questionsheet.topright.generic", "examQuestionsheetToprightGeneric");
    pc.convert("exam.questionsheet.topright", "examQuestionsheetTopright");
    pc.convert("exam.answersheet.topright.size", "examAnswersheetToprightSize");
    pc.convert("exam.questionsheet.topright.size", "examQuestionsheetToprightSize");
    pc.convert("exam.sheet.topright.size", "examSheetToprightSize");
    pc.convert("exam.participant.data", "examParticipantData");
    // Exact string match: "0" maps to the AVAILABLE_ON_BOTH id, "2" to
    // AVAILABLE_ON_QUESTION_SHEET, and every other value, including "1", to
    // AVAILABLE_ON_ANSWER_SHEET.
    pc.convert("exam.sheet.pagebreaks", "examSheetPagebreaks", (v) -> {
      switch(v) {
      case "0": return AnswerSheetAvailability.AVAILABLE_ON_BOTH.getDbId();
      case "2": return AnswerSheetAvailability.AVAILABLE_ON_QUESTION_SHEET.getDbId();
      default: return AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET.getDbId();
      }
    });
    // Only the exact value "0" gives the TEN_ROWS id; any other value, such as "1" or "5", gives
    // FIVE_ROWS.
    pc.convert("exam.matrix.block.rows", "examMatrixBlockRows", (v)-> v.equals("0") ? RowCountOption.TEN_ROWS.getDbId() : RowCountOption.FIVE_ROWS.getDbId());
    pc.convert("user.klo.printpagenumbers", "userKloPrintpagenumbers", transformBoolValue);
    pc.convert("exam.sheet.normal.size", "examSheetNormalSize");
    pc.convert("exam.sheet.heading.size", "examSheetHeadingSize");
    pc.convert("exam.sheet.catalogtitle.size", "examSheetCatalogtitleSize");
    pc.convert("exam.aaclause.valid", "examAaclauseValid", transformBoolValue);
    pc.convert("exam.aaclause.activated", "examAaclauseActivated", transformBoolValue);
    pc.convert("exam.aaclause.participants", "examAaclauseParticipants");
    pc.convert("exam.aaclause.percentage", "examAaclausePercentage");
    pc.convert("exam.aaclause.minpercentage", "examAaclauseMinpercentage");
    pc.convert("exam.aaclause.roundmethod", "examAaclauseRoundmethod");
    pc.convert("exam.aaclause.name", "examAaclauseName");
    // These last three old keys differ from their new keys only in letter case or the Csv suffix.
    pc.convert("examGradingSchema", "examGradingSchemaCsv");
    pc.convert("activegradingschema", "activeGradingSchema");
    pc.convert("minpasspoints", "minPassPoints");

  }

}
