/*
 * Keeps an ExamCourse combo box from accepting a choice that does not fit the catalog's questions.
 * On deselection it remembers the old item. On selection it checks each question's getMaxAnswers
 * and, where present, its points interval in thousandths, for divisibility by the new item's
 * thousandths. If all questions fit, listeners are notified; otherwise the box is reset to the
 * remembered item and an error lists the offending questions. setCatalog has to be called before
 * the first selection.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class PointsIntervalItemListener implements ItemListener {

  private ExamCourse selectedItem;
  private boolean ignoreEvents = false;
  private Survey catalog;

  @Override
  public void itemStateChanged(ItemEvent e) {
    if (ignoreEvents) {
      return;
    }

    if (e.getStateChange() == ItemEvent.DESELECTED) {
      selectedItem = (ExamCourse) e.getItem();
    } else if (e.getStateChange() == ItemEvent.SELECTED) {
      ExamCourse newSelection = (ExamCourse) e.getItem();
      List<AbstractQuestion> questionsWithWrongPointsInterval = new ArrayList<>();
      for (AbstractQuestion question : catalog.getQuestions()) {
        // Example: with a new thousandths value of 500, a value of 1500 fits and 1250 does not,
        // since the remainder is 250.
        if (question.getMaxAnswers() % newSelection.thousandths != 0) {
          questionsWithWrongPointsInterval.add(question);
        } else if (question.hasPointsInterval()) {
          if (question.getPointsQuestion().getPointsInterval().getThousandths() % newSelection.thousandths != 0) {
            questionsWithWrongPointsInterval.add(question);
          }
        }
      }

      if (questionsWithWrongPointsInterval.isEmpty()) {
        ExamStructurePerspective.notifyListeners(newSelection, false);
      } else {
        AutoSizeComboBox comboBox = (AutoSizeComboBox) e.getSource();
        // Events are ignored while the old item is restored; otherwise the reset would be checked
        // again as a new selection.
        ignoreEvents = true;
        comboBox.setSelectedItem(selectedItem);
        ignoreEvents = false;

        int size = questionsWithWrongPointsInterval.size();
        // Up to 6 offending questions are listed in full. From 7 on, only 5 are listed plus a
        // count of the rest; for example, 9 gives 5 lines and a count of 4.
        int sliceSize = size > 6 ? 5 : size;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sliceSize; i++) {
          AbstractQuestion q = questionsWithWrongPointsInterval.get(i);
          // Text is cut to 20 characters and HTML-escaped because it is placed inside list items
          // of the error message.
          sb.append("<li>").append(ExamStructurePerspective.getIndexInGroup(q)).append(" ").append(StringEscapeUtils.escapeHtml4(Stuff.abbreviate(q.getDisplayText(), 20)))
              .append("</li>");
        }

        if (size > 6) {
          sb.append(Messages.getString("klauscatalogeditor.err.pointsinterval.mismatch.further.questions", size - 5));
        }

        GuiFactory.showErrorDialog(Messages.getString("klauscatalogeditor.err.pointsinterval.mismatch", sb.toString()));
      }
    }

  }

  public void setCatalog(Survey catalog) {
    this.catalog = catalog;
  }

  public void enableListener() {
    ignoreEvents = false;
  }

  public void disableListener() {
    ignoreEvents = true;
  }
}
