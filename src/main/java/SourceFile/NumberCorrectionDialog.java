/*
 * Corrects a recognized number answer. It uses the question, questionFormat, answerFields,
 * answerLabels and valueLabel inherited from CodeEntryDialog. loadQuestion also reads the optional
 * min and max bounds. With a format, onShow shows one field per "#" token and one label per
 * literal; without one, it shows a single field sized by maxBound. validateInput pads the fields,
 * checks the format, parses an Integer and checks the bounds.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;

public class NumberCorrectionDialog extends CodeEntryDialog {

  /**
   * Either bound may be null, meaning that side has no limit.
   */
  private Integer minBound, maxBound;

  public NumberCorrectionDialog() {
    super("Zahl korrigieren");
  }

  @Override
  public void loadQuestion(RecoPageData page, String questionId) {
    super.loadQuestion(page, questionId);
    minBound = question.getNumberQuestionMinBound();
    maxBound = question.getNumberQuestionMaxBound();
  }

  @Override
  public void onShow() {
    for (int i = 0; i < getFieldCount(); i++) {
      answerFields[i].setText(null);
      answerFields[i].setVisible(false);
    }
    // There is one label more than there are fields: one before each field, plus a trailing one.
    for (int i = 0; i <= getFieldCount(); i++) {
      answerLabels[i].setText(null);
      answerLabels[i].setVisible(false);
    }

    if (this.questionFormat != null) {
      int di = 0, si = 0;
      String[] groups = Strings.extractGroups(question.getNumStringValue(), questionFormat);
      for (String token : Strings.tokenize(questionFormat)) {
        if (token.startsWith("#")) {
          answerFields[di].setMaxLength(token.length());
          answerFields[di].setText(groups[di]);
          answerFields[di].setVisible(true);
          di++;
        } else {
          // Same slot shift as for dates: a literal after the first field moves past label 0,
          // which precedes field 0.
          if (di > 0 && si == 0) {
            si++;
          }
          answerLabels[si].setText(token);
          answerLabels[si].setVisible(true);
          si++;
        }
      }
    } else {
      // The field width follows the digits of maxBound, so a maxBound of 250 allows 3 characters;
      // with no maxBound, 10 are allowed.
      int maxl = maxBound != null ? maxBound.toString().length() : 10;
      answerFields[0].setMaxLength(maxl);
      answerFields[0].setText(question.getNumStringValue());
      answerFields[0].setVisible(true);
    }
    valueLabel.setVisible(false);
    if (questionFormat != null) {
      // A format description takes precedence over any range text.
      valueLabel.setText("Format: " + Strings.getCore(questionFormat));
      valueLabel.setVisible(true);
    } else if (maxBound != null || minBound != null) {
      // With min 1 and max 50 this gives "gültiger Bereich von: 1 bis: 50"; with only max 50 it
      // gives "gültiger Bereich bis: 50".
      String infoText = "gültiger Bereich ";
      if (minBound != null) {
        infoText += "von: " + minBound;
        if (maxBound != null) {
          infoText += " bis: " + maxBound;
        }
      } else {
        infoText += "bis: " + maxBound;
      }
      valueLabel.setText(infoText);
      valueLabel.setVisible(true);
    }
  }

  @Override
  protected int getFieldCount() {
    return 9;
  }

  private void fillPlaceholders() {
    // For a pattern that Strings.isStandalonePattern accepts, only field 1 is right-padded with
    // zeros. Otherwise each visible field is left-padded.
    if (Strings.isStandalonePattern(questionFormat)) {
      if (answerFields[1].isVisible()) {
        answerFields[1].padRight('0');
      }
    } else {
      for (int i = 0; i < getFieldCount(); i++) {
        if (answerFields[i].isVisible()) {
          answerFields[i].padLeft('0');
        }
      }
    }
  }

  @Override
  public boolean validateInput() {
    // A blank entry is accepted, which clears the correction.
    if (getEnteredValue() == null) {
      return true;
    }
    fillPlaceholders();

    boolean nokFormat = false;
    String value = getEnteredValue();
    if (this.questionFormat != null) {
      nokFormat = !Strings.matchesPattern(value, this.questionFormat);
    }
    if (nokFormat) {
      String formatMsg =
          "Die Eingabe passt nicht auf das vorgegebene Format (" + this.questionFormat + ").";
      // Format errors appear as a popup task, while bounds errors go through MessageBus.
      ActionRunner.enqueueAction(new ErrorPopupTask(formatMsg));
      return false;
    } else {
      Integer enteredInteger = Strings.parseValue(value, questionFormat);
      // If the value does not parse to an Integer, it is accepted without a bounds check.
      if (enteredInteger == null) {
        return true;
      }
      NeedsCorrectionReason reason =
          NeedsCorrectionDecider.getNotInBoundsReason(question, enteredInteger);
      if (reason != null) {
        MessageBus.error(reason.getReason());
        return false;
      }
    }
    return true;
  }

  @Override
  public String getName() {
    return "Zahl korrigieren";
  }

  @Override
  public String createTitle() {
    return "Zahl korrigieren";
  }

  /**
   * Without a format, the first field's text is returned. With a format, field texts and literals
   * are joined without padding, and the result is null when every field is blank.
   */
  public String getEnteredValue() {
    if (this.questionFormat == null) {
      return Stuff.emptyToNull(answerFields[0].getText(), true);
    }
    boolean any = false;
    StringBuilder sb = new StringBuilder();
    int index = 0;
    for (String token : Strings.tokenize(questionFormat)) {
      if (token.startsWith("#")) {
        String s = answerFields[index++].getText().trim();
        if (!s.isEmpty()) {
          any = true;
        }
        sb.append(s);
      } else {
        sb.append(token);
      }
    }
    if (!any) {
      return null;
    }
    return Stuff.emptyToNull(sb.toString(), true);
  }
}
