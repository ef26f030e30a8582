/*
 * Corrects a placeholder answer that is entered through an input mask with up to 20 fields. onShow
 * splits the mask with InputMaskFormatter, showing one field per placeholder part, preset with the
 * matching piece of the stored answer, and one label per literal. getEnteredValue feeds the
 * visible fields back through fillFormat. validateInput checks either the German IBAN rules or the
 * mask. In the exam edition, the title and the info text change.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WildcardCorrectionDialog extends CodeEntryDialog {

  public WildcardCorrectionDialog() {
    super(Initializer.isExamEdition() ? "Matrikelnummer korrigieren" : "Platzhalterfrage korrigieren");
  }

  @Override
  protected int getFieldCount() {
    return 20;
  }

  @Override
  public void onShow() {
    for (int i = 0; i < getFieldCount(); i++) {
      answerFields[i].setText(null);
      answerFields[i].setVisible(false);
    }
    // Labels run to getFieldCount() inclusive, giving one label before each field plus a trailing
    // one.
    for (int i = 0; i <= getFieldCount(); i++) {
      answerLabels[i].setText(null);
      answerLabels[i].setVisible(false);
    }

    List<String> values = InputMaskFormatter.getAnswers(question.getWildcardStringValue(), this.questionFormat);
    int di = 0, si = 0;
    for (String part : InputMaskFormatter.splitFormat(this.questionFormat)) {
      if (InputMaskFormatter.isPlaceholderPart(part)) {
        // Auto upper case is switched on only for parts that start with a digit placeholder, as
        // InputMaskFormatter decides.
        answerFields[di].setAutoUpperCase(InputMaskFormatter.startsWithDigitPlaceholder(part));
        answerFields[di].setMaxLength(part.length());
        answerFields[di].setText(values.get(di));
        answerFields[di].setVisible(true);
        di++;
      } else {
        // A literal after the first field skips label 0, which sits before field 0.
        if (di > 0 && si == 0) {
          si++;
        }
        answerLabels[si].setText(part);
        answerLabels[si].setVisible(true);
        si++;
      }
    }
    if (Initializer.isExamEdition()) {
      // In the exam edition, the minimum is the count of "#" and the maximum is the whole format
      // length, so "####AB" gives "min. 4, max. 6 Stellen".
      valueLabel.setText(
          "min. " + StringUtils.countMatches(this.questionFormat, "#") + ", max. " + this.questionFormat.length()
          + " Stellen");
    } else {
      valueLabel.setText("Format: " + InputMaskFormatter.getMaskSkeleton(this.questionFormat));
    }
    valueLabel.setVisible(true);
  }

  @Override
  public boolean validateInput() {
    String enteredValue = getEnteredValue();
    if (enteredValue == null) {
      return true;
    }
    String formatMsg = null;
    // For IBAN questions, the IBAN check replaces the mask check.
    if (question.isIbanDe()) {
      if (!InputMaskFormatter.isGermanIban(enteredValue)) {
        formatMsg = Messages.getString("reco.er.wildcard.question.format.iban");
      }
    } else if (!InputMaskFormatter.matchesFormat(enteredValue, this.questionFormat)) {
      formatMsg = Messages.getString("reco.er.wildcard.question.format", this.questionFormat);
    }
    if (formatMsg != null) {
      ActionRunner.enqueueAction(new ErrorPopupTask(formatMsg));
      return false;
    } else {
      return true;
    }
  }

  @Override
  public String getName() {
    return "Platzhalterfrage korrigieren";
  }

  @Override
  public String createTitle() {
    return "Platzhalterfrage korrigieren";
  }

  public String getEnteredValue() {
    if (this.questionFormat == null) {
      return Stuff.emptyToNull(answerFields[0].getText(), true);
    }
    boolean any = false;
    List<String> values = new ArrayList<>();
    // Only visible fields are collected, in order, so hidden fields left over from earlier layouts
    // do not shift the values. Texts stay untrimmed, and the method returns null when all are
    // blank.
    for (UpperCaseTextField field : answerFields) {
      if (field.isVisible()) {
        String text = field.getText();
        values.add(text);
        any |= !Stuff.isEmpty(text.trim());
      }
    }
    if (!any) {
      return null;
    }
    return InputMaskFormatter.fillFormat(values, this.questionFormat);
  }
}
