/*
 * Holds the fields of one evaluation as plain values. Identity depends only on evaluationId, which
 * the public constructor does not set. describe and describeWith build a display label from the
 * kind, the optional session code and the text, and fall back to the title.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/** Data container. */
public class EvaluationInfo {
  /**
   * Null until assigned by package code; while it is null, equals matches only the same instance.
   */
  Integer evaluationId;
  EvaluationState state;
  String title;
  Area2 session;
  GlobalEvaluation kind;
  Date date;
  String remark;
  String comment;
  Boolean published;
  String text;
  String subtitle;
  Integer sortOrder;
  /** id of the default paper questionnaire settings, null for none */
  Integer defaultPqsId;

  EvaluationInfo() {
  }

  public EvaluationInfo(@NotNull String title,
                        String subtitle,
                        Date date,
                        @NotNull Area2 session,
                        @NotNull GlobalEvaluation kind,
                        String text,
                        EvaluationState state,
                        Boolean published,
                        String remark,
                        String comment,
                        Integer sortOrder) {
    this.title = title;
    this.subtitle = subtitle;
    this.session = session;
    this.kind = kind;
    this.state = state;
    this.published = published;
    this.text = text;
    this.date = date;
    this.remark = remark;
    this.comment = comment;
    this.sortOrder = sortOrder;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EvaluationInfo)) return false;
    // Without an id, two distinct objects are never equal. This stays consistent with hashCode,
    // which returns 0 for them.
    if (evaluationId == null) return false;

    EvaluationInfo that = (EvaluationInfo) o;

    // For example, two infos with id 5 are equal even when their titles or states differ.
    if (!evaluationId.equals(that.evaluationId)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return evaluationId != null ? evaluationId.hashCode() : 0;
  }

  public Integer getEvaluationId() {
    return evaluationId;
  }

  public void shortenTitle() {
    title = Stuff.limitLength(title, 60);
  }

  /** Describes the evaluation by its kind and text, or else by its title */
  public String describe(boolean withSessionCode) {
    return describeWith(title, kind, getDescription(), withSessionCode, session);
  }

  public static String describeWith(String title, GlobalEvaluation kind, String text, boolean withSessionCode,
                                    Area2 session) {
    // Worked example: a kind whose getName16 is "Lecture", a session whose getName6 is "WS", the
    // text "Math" and withSessionCode true give "Lecture (WS) Math". Without the session code the
    // result is "Lecture Math". When kind is null or NONE, the result is just the title.
    if (kind != null && kind != GlobalEvaluation.NONE) {
      StringBuilder builder = new StringBuilder("");
      builder.append(kind.getName16());
      if (withSessionCode && session != null) {
        builder.append(" (");
        builder.append(session.getName6());
        builder.append(")");
      }
      builder.append(" ");
      // An empty text still leaves the separating space, so the result can be "Lecture ".
      builder.append(text);
      return builder.toString();
    } else {
      return title;
    }
  }

  /**
   * Same as {@link #describeWith(String, GlobalEvaluation, String, boolean, Area2)}.
   */
  public static String buildLabel(String title, GlobalEvaluation kind, String text, boolean withSessionCode,
                                  Area2 session) {
    return describeWith(title, kind, text, withSessionCode, session);
  }

  /**
   * Same as {@link #getEvaluationId()}.
   */
  public Integer getId() {
    return evaluationId;
  }

  public String getDescription() {
    // Turns a null text into an empty string, so describe never appends the word null.
    return text != null ? text : "";
  }
}
