/*
 * Builds QR-code sheets for selected examinees. check rejects any selection in which a Course
 * lacks a KLOPS_TOKEN attribute. getAction saves the settings and returns a QrCodeSheetTask that
 * reads the selection from this action.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

public class QrCodeSheetAction extends AbstractQrCodeSheetDialog {


  public QrCodeSheetAction() {
    super("QR-Code-Blatt für Prüflinge erzeugen", false);
  }

  @Override
  public ActionTask getAction() {
    saveSettings();
    return new QrCodeSheetTask(this);
  }

  public String checkSelection(List<Course> items) {
    for (Course course : items) {
      if (Stuff.isEmpty(course.getExtAtt(EvaluationOption.KLOPS_TOKEN))) {
        return "Wählen Sie nur Prüflinge, die bereits ein Zugangskennwort haben.";
      }
    }
    return null;
  }

  @Override
  List<Language> getLanguages() {
    return null;
  }

  @Override
  public String check(Object selection) {
    return checkSelection((List<Course>) selection);
  }
}
