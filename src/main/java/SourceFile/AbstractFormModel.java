/*
 * Holds, per evaluation, three localized text settings (question, answer, extra) and two yes/no
 * flags, and exposes each of them both by Evaluation and by Area2. Reads by Area2 use the area's
 * own published evaluation only when the area is not the root and its questionHem flag is set;
 * otherwise they read the root area's evaluation. Text reads switch to the canonical language
 * whenever answerHem is true for the evaluation being read. Most setters that take an Evaluation
 * are gated by the root check and Initializer flags, while the Area2 setters mostly write straight
 * through.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

/**
 * Daten, die sich an einer Umfrage-Instanz orientieren.
 */
public abstract class AbstractFormModel extends BaseParamGroup {
  /**
   * Decides, through isQuestionEnabled, whether an area reads its own settings or the root's.
   */
  private final YesNoSetting2  questionHem;
  public final YesNoSetting2 answerHem;
  private final DefaultableSetting questionFields ;
  private final DefaultableSetting answerFields   ;
  private final DefaultableSetting extraFields    ;

  private final String shortTitleText;
  private final String titleText;

  AbstractFormModel(YesNoSetting2 questionHem, YesNoSetting2 answerHem, DefaultableSetting questionFields, DefaultableSetting answerFields, DefaultableSetting extraFields,
					String titleNumberedText, String titleText) {


    super(false);
    this.questionHem = questionHem;
		this.answerHem = answerHem;
    this.questionFields = questionFields;
    this.answerFields = answerFields;
    this.extraFields = extraFields;

    this.shortTitleText = titleNumberedText;
    this.titleText = titleText;
	}

  @Override
  public Setting2[] getParams() {
    // Builds a new array on each call, with the five settings always in this order.
    return new Setting2[]{questionHem, answerHem, questionFields, answerFields, extraFields};
  }

  @Override
  public String getDescription() {
    return titleText;
  }

  @Override
  public String shortTitle() {
	  return shortTitleText;
  }


  public static Evaluation evaluationOf(Area2 fach) {
    return fach.getPublishedEvaluations();
  }

  private Language resolveLanguage(Evaluation eval, Language language) {
    if (answerHem.getBoolean(eval)) {
      return Language.CANONICAL_LANGUAGE;
    }
    return language;
  }


  public String getQuestionText(Evaluation eval, Language language) {
    return questionFields.getText(eval, resolveLanguage(eval, language));
  }

  public String getQuestionText(Area2 fach, Language language) {
    // Example: for a non-root area whose question flag is false, the text comes from the root
    // area's evaluation, not from the area's own one.
    if (isQuestionEnabled(fach)) {
      return getQuestionText(evaluationOf(fach), language);
    }
    return getQuestionText(evaluationOf(Area2.getRoot()), language);
  }

  public void setQuestionText(Evaluation eval, Language language, String text) {
    // Root evaluations are never changed through this overload; the call just returns.
    if (eval.getArea().equals(Area2.getRoot())) {
      return;
    }

    // The text passes through Stuff.orEmpty before being stored.
    questionFields.setText(eval, language, Stuff.orEmpty(text));
  }

  public void setQuestionText(Area2 fach, Language language, String text) {
    // No root check is made in this overload, so the root area's text can be written this way.
    questionFields.setText(evaluationOf(fach), language, Stuff.orEmpty(text));
  }


  public String getAnswerText(Evaluation eval, Language language) {
    return answerFields.getText(eval, resolveLanguage(eval, language));
  }

  private String answerTextFor(Area2 fach, Language language) {
    return getAnswerText(evaluationOf(fach), language);
  }

  public String getAnswerText(Area2 fach, Language language) {
    if (isQuestionEnabled(fach)) {
      return answerTextFor(fach, language);
    }
    return getAnswerText(language);
  }


  public String getAnswerText(Language language) {
    return getAnswerText(evaluationOf(Area2.getRoot()), language);
  }

  public void setAnswerText(Evaluation eval, Language language, String text) {
    // The write goes through when isFrida() is true, or when isQuestorPro() is true and the area
    // is not the root. Example: isQuestorPro() true, isFrida() false, root area: guard is true, so
    // nothing is stored.
    boolean guard = !Initializer.isQuestorPro() || eval.getArea().equals(Area2.getRoot());
    if (guard && !Initializer.isFrida()) {
      return;
    }

    answerFields.setText(eval, language, text);
  }

  public void setAnswerText(Area2 fach, Language language, String text) {
    answerFields.setText(evaluationOf(fach), language, text);
  }


  public String getExtraText(Evaluation eval, Language language) {
    return extraFields.getText(eval, resolveLanguage(eval, language));
  }

  public String getExtraText(Area2 fach, Language language) {
    if (isQuestionEnabled(fach)) {
      return getExtraText(evaluationOf(fach), language);
    }

    return getExtraText(evaluationOf(Area2.getRoot()), language);
  }

  public void setExtraText(Evaluation eval, Language language, String text) {
    // Same gate as in setAnswerText.
    boolean guard = !Initializer.isQuestorPro() || eval.getArea().equals(Area2.getRoot());
    if (guard && !Initializer.isFrida()) {
      return;
    }

    extraFields.setText(eval, language, text);
  }

  public void setExtraText(Area2 fach, Language language, String text) {
    extraFields.setText(evaluationOf(fach), language, text);
  }

  public boolean getAnswerFlag(Area2 fach) {
    // Uses the same fallback as the text getters: a root or disabled area reports the root
    // evaluation's flag.
    if (isQuestionEnabled(fach)) {
      return answerHem.getBoolean(evaluationOf(fach));
    }
    return answerHem.getBoolean(evaluationOf(Area2.getRoot()));
  }

  public void setAnswerFlag(Evaluation eval, boolean enable) {
    // Silently ignored unless isQuestorPro() is true and the evaluation belongs to a non-root
    // area.
    if (Initializer.isQuestorPro() && !eval.getArea().equals(Area2.getRoot())) {
      answerHem.setBoolean(eval, enable);
    }
  }

  public void setAnswerFlag(Area2 fach, boolean enable) {
    answerHem.setBoolean(evaluationOf(fach), enable);
  }

  public boolean getQuestionFlag(Evaluation eval) {
    return questionHem.getBoolean(eval);
  }

  public boolean isQuestionEnabled(Area2 fach) {
    // The root never counts as enabled, so every Area2 getter reads root data for the root itself.
    if (fach.equals(Area2.getRoot())) {
      return false;
    }

    return questionHem.getBoolean(evaluationOf(fach));
  }

  public void setQuestionFlag(Evaluation eval, boolean enable) {
    if (Initializer.isQuestorPro() && !eval.getArea().equals(Area2.getRoot())) {
      questionHem.setBoolean(eval, enable);
    }
  }

  public void setQuestionFlag(Area2 fach, boolean enable) {
    // Unlike setAnswerFlag(Area2), this overload refuses the root area.
    if (fach.equals(Area2.getRoot())) {
      return;
    }

    questionHem.setBoolean(evaluationOf(fach), enable);
  }
}
