package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Function;

/**
 * This converts the exam properties to new keys. Each key is either copied with a value transform
 * or passed to conversionError.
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
  public void migrate(Connection aCon, SqlDialect aDialect, SchemaUpdateDialog aDialog) {
    EvalPropertyConverter pc = new EvalPropertyConverter(aCon, aDialect);

    // Only "ja" or "true", in any letter case, give "ja". Any other text, including "nein",
    // "false" or an empty value, gives "nein".
    Function<String, String> transformBoolValue = v -> v.equalsIgnoreCase("ja") || v.equalsIgnoreCase(String.valueOf(true)) ?
        "ja" : "nein";

    pc.convert("exam_encode_into_radios", "examEncodeIntoRadiosColor", (v) -> {
      // An unknown color code leaves the new property as an empty string instead of a color.
      ParticipantColor pColor = ParticipantColor.fromCode(v);
      return pColor == null ? "" : Stuff.colorToString(pColor.getColor());
    });

    // The keys passed to conversionError have no value transform here. Keep each one paired with
    // its new key when adding entries.
    pc.conversionError("print.concept.page.count", "printConceptPageCount");
    pc.conversionError("print.concept.page.text", "printConceptPageText");
    pc.convert("print.question.points", "printQuestionPoints", transformBoolValue);
    pc.convert("print.question.numbers", "printQuestionNumbers", transformBoolValue);
    pc.convert("print.questionsheet.before.answersheet", "printQuestionsheetBeforeAnswersheet", transformBoolValue);
    pc.convert("user.can.change.exam", "userCanChangeExam", transformBoolValue);
    pc.convert("exam_grading_changeable", "examGradingChangeable", transformBoolValue);
    pc.convert("exam_results_available", "examResultsAvailable", transformBoolValue);
    pc.conversionError("answersheet.filename", "answersheetFilename");
    pc.conversionError("questsheet.filename", "questsheetFilename");
    pc.conversionError("answersheet.filepattern", "answersheetFilepattern");
    pc.conversionError("answersheet.filepattern.fixed", "answersheetFilepatternFixed");
    pc.conversionError("answersheet.filepattern.integrated", "answersheetFilepatternIntegrated");
    pc.conversionError("answersheet.filepattern.matrix", "answersheetFilepatternMatrix");
    pc.conversionError("answersheet.filepattern.split", "answersheetFilepatternSplit");
    pc.convert("exam.print.onepdf", "examPrintOnePdf", transformBoolValue);
    pc.convert("exam.print.twopdf", "examPrintTwoPdf", transformBoolValue);
    pc.conversionError("exam.pdf.font.filename", "examPdfFontFilename");
    pc.conversionError("key.annotation.field", "keyAnnotationField");
    pc.conversionError("key.answer.sheet.prolog", "keyAnswerSheetProlog");
    pc.conversionError("key.answer.sheet.epilog", "keyAnswerSheetEpilog");
    pc.conversionError("exam.sheet.topright.anon", "examSheetToprightAnon");
    pc.conversionError("exam.sheet.topright.generic", "examSheetToprightGeneric");
    pc.conversionError("exam.answersheet.topright.named", "examAnswersheetToprightNamed");
    pc.conversionError("exam.questionsheet.topright.anon", "examQuestionsheetToprightAnon");
    pc.conversionError("exam.questionsheet.topright.generic", "examQuestionsheetToprightGeneric");
    pc.conversionError("exam.questionsheet.topright", "examQuestionsheetTopright");
    pc.conversionError("exam.answersheet.topright.size", "examAnswersheetToprightSize");
    pc.conversionError("exam.questionsheet.topright.size", "examQuestionsheetToprightSize");
    pc.conversionError("exam.sheet.topright.size", "examSheetToprightSize");
    pc.conversionError("exam.participant.data", "examParticipantData");
    pc.convert("exam.sheet.pagebreaks", "examSheetPagebreaks", (v) -> {
      // The old codes map as follows: "0" means both sheets, "2" means the question sheet, and "1"
      // or any other value means the answer sheet.
      switch(v) {
      case "0": return AnswerSheetAvailability.AVAILABLE_ON_BOTH.getDbId();
      case "2": return AnswerSheetAvailability.AVAILABLE_ON_QUESTION_SHEET.getDbId();
      default: return AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET.getDbId();
      }
    });
    // Only "0" gives ten rows. Every other value, including unexpected ones, gives five.
    pc.convert("exam.matrix.block.rows", "examMatrixBlockRows", (v)-> v.equals("0") ? RowCountOption.TEN_ROWS.getDbId() : RowCountOption.FIVE_ROWS.getDbId());
    pc.convert("user.klo.printpagenumbers", "userKloPrintpagenumbers", transformBoolValue);
    pc.conversionError("exam.sheet.normal.size", "examSheetNormalSize");
    pc.conversionError("exam.sheet.heading.size", "examSheetHeadingSize");
    pc.conversionError("exam.sheet.catalogtitle.size", "examSheetCatalogtitleSize");
    pc.convert("exam.aaclause.valid", "examAaclauseValid", transformBoolValue);
    pc.convert("exam.aaclause.activated", "examAaclauseActivated", transformBoolValue);
    pc.conversionError("exam.aaclause.participants", "examAaclauseParticipants");
    pc.conversionError("exam.aaclause.percentage", "examAaclausePercentage");
    pc.conversionError("exam.aaclause.minpercentage", "examAaclauseMinpercentage");
    pc.conversionError("exam.aaclause.roundmethod", "examAaclauseRoundmethod");
    pc.conversionError("exam.aaclause.name", "examAaclauseName");
    // Some new keys differ by more than case, for example this one gains a "Csv" suffix.
    pc.conversionError("examGradingSchema", "examGradingSchemaCsv");
    pc.conversionError("activegradingschema", "activeGradingSchema");
    pc.conversionError("minpasspoints", "minPassPoints");

  }

}
