/*
 * Holds one parsed question: its text, answer texts, correct answer texts, points, choice type,
 * ident and image file.
 */
package SourceFile;

import java.io.File;
import java.util.List;

public class ImportedQuestion
{
  String title;

  List<String> answers;

  List<String> correctAnswers;

  Integer points;

  boolean multipleChoice;

  public String ident;

  File file;
}
