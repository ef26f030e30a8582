/*
 * Import page for raw data files that are read as CSV records and previewed as an HTML table.
 * configure must run first: it stores the source, dialog, courses and columns. createHeader passes
 * these to a single ImportRawDataTask created on first use, and buildImportSummary uses them to
 * lay out the preview. In the preview each record gives one row per lecturer when its course runs
 * in iterate mode, otherwise one row.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class RawDataImportPage extends AbstractFileImport<ImportRecord> {

  private ImportSource source;
  protected ImportRawDataTask page;
  private ActionDialog dialog;
  private List<Course> projects;
  private List<ExportColumn> items2;

  @Override
  public String createTitle() {
    return "Rohdaten importieren";
  }

  protected ImportSource getSource() {
    return source;
  }

  @Override
  protected CsvImportTask<ImportRecord> createHeader() {
    // The task is created once and reused; setup runs on every call so the task always gets the
    // current configuration.
    if (page == null) {
      page = new ImportRawDataTask();
      // When the import finishes, the courses' caches are dropped, all views are refreshed and
      // the dialog, if set, is told the action ended.
      page.setFinishedListener(() -> {
        page.invalidateCaches();
        Application.refreshAll();
        if (dialog != null) {
          dialog.notifyActionFinished();
        }
      });
    }
    page.setup(getSource(), projects, items2);
    return page;
  }

  @Override
  protected boolean isDelimiterEditable() {
    return SwingHelpers.getSuppressDialogs();
  }

  @Override
  protected char getColumnDelimiter() {
    return ',';
  }

  @Override
  protected char getTextDelimiter() {
    return '"';
  }

  @Override
  protected @NonNls String getFileChooserTitle() {
    return "import.rawdata";
  }

  @Override
  protected String getHelpUrl() {
    return "";
  }

  @Override
  protected String buildImportSummary(List<ImportRecord> lines) {
    StringBuilder sb = new StringBuilder();
    sb.append("<table border=\"1\">");
    sb.append("<TR style=\"background-color:#EEEEEE;\">");
    // In Unizensus mode the preview starts with a course column and a person column, matching the
    // cells added to each row.
    if (Initializer.isUnizensus()) {
      sb.append(HtmlTags.wrapTableHeader("Veranstaltung"));
      sb.append(HtmlTags.wrapTableHeader("Person"));
    }
    // myItems is the configured list itself, so the CampusNet deduplication below also removes
    // those columns from items2 for later calls.
    List<ExportColumn> myItems = items2;

    // For CampusNet, a column whose question text was already seen is dropped, so the first column
    // of each text is kept.
    if (source == ImportSource.CAMPUS_NET) {
      Set<String> questions = new HashSet<>();
      for (Iterator<ExportColumn> iterator = myItems.iterator(); iterator.hasNext(); ) {
        String s = iterator.next().getSourceItem().getText();
        if (questions.contains(s)) {
          iterator.remove();
        } else {
          questions.add(s);
        }
      }
    }
    for (ExportColumn item : myItems) {
      if (item.getSourceItem() == null) {
        continue;
      }
      // DOGFOOD and KLOPS headers show variable names. Other sources show the question text
      // wrapped at 45 characters, marked as repeating when the question belongs to a lecturer.
      if (source == ImportSource.DOGFOOD || source == ImportSource.KLOPS) {
        sb.append(HtmlTags.wrapTableHeader(item.getVariableName()));
      } else {
        String text = item.getSourceItem().getText();
        text = Stuff.wrapText(text, 45, " ");
        if (item.getSourceItem().getQuestion().isOwnedByLecturer()) {
          text = text + " (wiederholend)";
        }
        sb.append(HtmlTags.wrapTableHeader(text));
      }
    }
    sb.append("</tr>");
    boolean alternateRow = true;
    // At most 100 records are shown. The shading toggles once per record, so all rows of one
    // record share a background, and the first record gets plain rows.
    for (int row = 0; row < Math.min(100, lines.size()); row++) {
      ImportRecord record = lines.get(row);
      if (alternateRow) {
        alternateRow = false;
      } else {
        alternateRow = true;
      }
      Person lecturer;
      List<Person> persons = new LinkedList<Person>();
      lecturer = record.getCourse().getLecturer();
      if (ParallelModes.isIterateMode(record.getCourse())) {
        persons.addAll(record.getCourse().getAllLecturers());
      } else {
        persons.add(lecturer);
      }

      for (Person person : persons) {
        if (alternateRow) {
          sb.append("<TR style=\"background-color:#EEEEEE;\">");
        } else {
          sb.append("<tr>");
        }
        if (Initializer.isUnizensus()) {
          sb.append(HtmlTags.wrapTableCell(record.getCourse().getKvvId()));
          sb.append(HtmlTags.wrapTableCell(person.getDisplayName()));
        }
        for (ExportColumn item : myItems) {
          QuestionItem2 pr = item.getSourceItem();
          if (pr == null) {
            continue;
          }
          String lecturerName;
          // For a lecturer's question the row's person is looked up, except with one course and
          // one person, where the item's suffix is used. Other questions are answered only in the
          // main lecturer's row, or in the only row; other rows get an empty cell.
          if (pr.getQuestion().isOwnedByLecturer()) {
            if (projects.size() > 1) {
              lecturerName = person.getDisplayName().toString();
            } else {
              if (persons.size() == 1) {
                lecturerName = pr.getSuffix();
              } else {
                lecturerName = person.getDisplayName().toString();
              }
            }
          } else {
            if (persons.size() == 1 || person.equals(lecturer)) {
              lecturerName = lecturer.getDisplayName().toString();
            } else {
              lecturerName = null;
            }
          }
          String answer = null;
          if (lecturerName != null) {
            answer = record.findAnswer(item.getDisplayText(), lecturerName);
          }
          // Missing answers become a single space, and long answers are cut to 50 characters.
          if (answer == null) {
            answer = " ";
          }
          sb.append(HtmlTags.wrapTableCell(Stuff.truncate(answer, 50)));
        }
        sb.append("</tr>");
      }
    }
    sb.append("</table>");

    return sb.toString();
  }

  public void configure(ImportSource source, ActionDialog dialog, List<Course> projects,
      List<ExportColumn> items) {
    // DOGFOOD supports only one course; more courses throw IllegalArgumentException before any
    // field changes.
    if (projects.size() > 1 && source == ImportSource.DOGFOOD) {
      throw new IllegalArgumentException("unsupported mode for multiple va");
    }
    this.source = source;
    this.dialog = dialog;
    this.projects = projects;
    this.items2 = items;

  }


}
