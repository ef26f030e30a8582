package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

/**
 * All rawdata questions.
 */
public class RawDataItemList extends RawDataExportTask2 {

  /**
   * Whether the answer time column is built; the raw id table has its own start time column.
   */
  private boolean answerColumns = true;

  /**
   * Konstruktor für die Items einer Lehrveranstaltung
   */
  public RawDataItemList(Course course) {

    // Person and answer columns are turned off before the questions are created, since
    // createQuestions builds the items.
    exportPersonIds = false;
    answerColumns = false;

    createQuestions(course);
  }

  /**
   * Erzeugt eine Liste unterstützter Items in Standardreihenfolge
   *
   * @return Item-Liste
   */
  public List<ExportColumn> createRawIdTable() {
    List<ExportColumn> orig = super.getQuestions(false);
    List<ExportColumn> result;

    // add participant token at beginning
    orig.add(0, new TokenVariable());

    // time at end
    orig.add(new StartTimeVariable());

    // KLOPS returns the list before any single-choice expansion.
    if (Initializer.isKlops()) {
      return orig;
    }
    // With rectangle markers, each single-choice question becomes one variable per possible value.
    // Items without a source item, non-choice items and multi-select items pass through unchanged.
    if (KlausApplication.getExamModel().getMarkerType() == OType.RECTANGLE) {
      result = new ArrayList<>();
      // expand to single-choice only
      for (ExportColumn item : orig) {
        if (item.getSourceItem() == null || !item.getSourceItem().getQuestion().isMcChoice() ||
            item.getSourceItem().getQuestion().hasMultiSelect()) {
          result.add(item);
          continue;
        }
        Frage frage = item.getSourceItem().getQuestion();
        int maxnums = frage.getAnswerCount();
        // c counts the values so the first variable can be flagged with c == 1 and the last with c
        // == maxnums. For example, with 4 answers c runs 1 to 4.
        int c = 0;
        // generate a variable for each possibility
        for (String k : frage.getValues(Language.CANONICAL_LANGUAGE)) {
          c++;
          int k1 = frage.toIntCanonical(k);
          result.add(new ScaledAnswerVariable(createPrimaryFormatter(),
              item.getSourceItem(), "", "", printOptions, isFlagM(), k1, true, personNameMode,
              questionnaireLayout, false, c == 1, c == maxnums));
        }
      }
    } else {
      result = orig;
    }

    return result;
  }

  @Override
  protected boolean hasAnswerColumns() {
    return answerColumns && super.hasAnswerColumns();
  }

  @Override
  protected TextFormatter createPrimaryFormatter() {
    return new PlainCsvEscaper();
  }

  @Override
  protected ExportColumn createDatetimeColumn(TextFormatter primaryFormatter) {
    return new Datetime20Question(primaryFormatter, "", "");
  }

}
