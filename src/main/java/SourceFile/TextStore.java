/*
 * Per-setting storage for texts and files, addressed by setting, language and index n, with MIME
 * types kept alongside files. getEvaluation yields a representative evaluation, which translation
 * checks in ParamGroup2 use for conditions and fallback texts.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.Map;

public interface TextStore {
  String getText(Setting2 key, Language lang, int n);
  Map<Language, String> getTexts(Setting2 key, int n);
  void setText(Setting2 key, Language lang, int n, String text);
  void setTexts(Setting2 key, int n, Map<Language, String> texts);
  File getFile(Setting2 key, Language lang, int n);
  boolean setFile(Setting2 key, Language lang, int n, File file, String mimeType, String origName);
 /**
  * Gibt eine Evaluation zurück die repräsentativ für diese Quelle steht.
  */
  Evaluation getEvaluation();

  boolean isApplicable(ImageParameter param);
  String getMimeType(Setting2 key, Language lang, int n);
}
