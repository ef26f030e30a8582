/*
 * Corrects a recognized date answer on a page. loadQuestion must run before the dialog is shown,
 * because onShow and validation read the question, both formats and the date bounds it stores.
 * createContent builds 8 digit fields interleaved with 9 separator labels. onShow splits the
 * stored date string by dateFormat and shows one field per "#" token and one label per literal
 * token. getEnteredDate joins the fields back in format order. validateInput pads the fields,
 * parses the result with numberFormat, and asks NeedsCorrectionDecider for validity and bounds,
 * reporting the first failure through MessageBus.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;

import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;

public class DateCorrectionDialog extends ZensusDialog {

  private static final Logger LOGGER = Logger.getLogger(DateCorrectionDialog.class.getName());

  private RecoQuestionData question;

  /**
   * One input per "#" group of dateFormat, so a format can hold at most 8 groups.
   */
  private UpperCaseTextField digitFields[];
  /**
   * Laid out as label 0, field 0, label 1, field 1 and so on, ending with label 8. Label i
   * therefore sits before field i, and label 8 trails the last field.
   */
  private JLabel separatorLabels[];
  private JLabel summaryLabel;
  private String numberFormat, dateFormat;
  private Date minDate, maxDate;

  public DateCorrectionDialog() {
    super("Datum korrigieren");
  }

  public void loadQuestion(RecoPageData page, String questionId) {
    this.question = page.getQuestion(questionId);
    minDate = Stuff.toDate(question.getMinDate());
    maxDate = Stuff.toDate(question.getMaxDate());
    numberFormat = question.getNumberQuestionFormat();
    dateFormat = question.getDateQuestionFormat();
  }

  @Override
  public JComponent getFocusComponent() {
    return digitFields[0];
  }

  @Override
  public void onShow() {
    // Every field and label is reset first, so a layout left over from a previous question does
    // not stay visible.
    for (int i = 0; i < 8; i++) {
      digitFields[i].setText(null);
      digitFields[i].setVisible(false);
    }
    for (int i = 0; i <= 8; i++) {
      separatorLabels[i].setText(null);
      separatorLabels[i].setVisible(false);
    }
    int di = 0, si = 0;
    String[] groups = Strings.extractGroups(question.getDateStringValue(), dateFormat);
    for (String token : Strings.tokenize(dateFormat)) {
      if (token.startsWith("#")) {
        digitFields[di].setMaxLength(token.length());
        digitFields[di].setText(groups[di]);
        digitFields[di].setVisible(true);
        di++;
      } else {
        // Label 0 sits before field 0, so a literal that follows a field must skip to slot 1. For
        // "##.##.####", field 0 gets "##", the first "." goes to label 1, field 1 follows, the
        // next "." goes to label 2, and field 2 gets "####".
        if (di > 0 && si == 0) {
          si++;
        }
        separatorLabels[si].setText(token);
        separatorLabels[si].setVisible(true);
        si++;
      }
    }
    String infoText = "Datumsformat: " + numberFormat;
    if (minDate != null) {
      infoText += " von: " + DateUtils2.formatDate(numberFormat, minDate);
    }
    if (maxDate != null) {
      infoText += " bis: " + DateUtils2.formatDate(numberFormat, maxDate);
    }
    summaryLabel.setText(infoText);
  }

  private void clearDigits() {
    for (int i = 0; i < 8; i++) {
      digitFields[i].setText(null);
    }
  }

  private void fillPlaceholders() {
    for (int i = 0; i < 8; i++) {
      if (digitFields[i].isVisible()) {
        digitFields[i].padLeft('0');
      }
    }
  }

  @Override
  public String getName() {
    return "Datum korrigieren";
  }

  @Override
  public String createTitle() {
    return "Datum korrigieren";
  }

  @Override
  public boolean validateInput() {
    // A completely blank entry is accepted; this is what lets the Löschen button submit a cleared
    // correction.
    if (getEnteredDate() == null) {
      return true;
    }
    // Visible fields are zero-padded in place before parsing, so the user sees the normalized
    // digits.
    fillPlaceholders();
    String value = DateUtils2.parseFormattedDate(getEnteredDate(), numberFormat, Stuff.convertDate(minDate));
    NeedsCorrectionReason reason = NeedsCorrectionDecider.getNotValidDateReason(value);
    if (reason != null) {
      MessageBus.error(reason.getReason());
      return false;
    }
    // Bounds are checked only after the value passed the validity check.
    reason = NeedsCorrectionDecider.getNotInDateBoundsReason(question, value);
    if (reason != null) {
      MessageBus.error(reason.getReason());
      return false;
    }
    return true;
  }

  /**
   * Each group is left-padded with zeros to its token length. Fields "1", "3", "2024" under
   * "##.##.####" give "01.03.2024". The method returns null when every field is blank.
   */
  public String getEnteredDate() {
    boolean any = false;
    StringBuilder sb = new StringBuilder();
    int index = 0;
    for (String token : Strings.tokenize(dateFormat)) {
      if (token.startsWith("#")) {
        String s = digitFields[index++].getText().trim();
        if (!s.isEmpty()) {
          any = true;
        }
        sb.append(StringUtils.leftPad(s, token.length(), '0'));
      } else {
        sb.append(token);
      }
    }
    if (!any) {
      return null;
    }
    return sb.toString();
  }

  public String getQuestionId() {
    return question.getId();
  }


  @Override
  public JComponent createButtonPanel() {
    ScrollablePanel panel = (ScrollablePanel) super.createButtonPanel();
    JButton loeschen = GuiFactory.createButton("Löschen");
    loeschen.setToolTipText("löscht diese Korrektureingabe - einzelne Ziffern sind danach wieder aktiv");
    // After clearing, getEnteredDate returns null, so validateInput accepts and the correction is
    // removed.
    loeschen.addActionListener(a -> {
      clearDigits();
      submit();
    });
    panel.add(loeschen);
    return panel;
  }

  @Override
  public JComponent createContent() {
    summaryLabel = GuiFactory.createLabel();

    // hideMode(3) makes hidden components take no space, so unused fields and labels collapse.
    ScrollablePanel panel = new ScrollablePanel((new LC()).hideMode(3));
    panel.add(GuiFactory.createLabel2("Datum eintragen:"), new CC().spanX().wrap());
    panel.add(summaryLabel, new CC().spanX().wrap());
    digitFields = new UpperCaseTextField[8];
    separatorLabels = new JLabel[9];
    for (int i = 0; i <= 8; i++) {
      separatorLabels[i] = GuiFactory.createLabel();
      separatorLabels[i].setVisible(false);
      panel.add(separatorLabels[i]);
      if (i < 8) {
        digitFields[i] = GuiFactory.createContentPanel();
        if (i > 0) {
          digitFields[i].setVisible(false);
        }
        panel.add(digitFields[i]);
      }
    }
    // This filler grows horizontally and keeps the visible fields packed to the left.
    panel.add(GuiFactory.createLabel(), new CC().pushX().growX());
    return panel;
  }
}
