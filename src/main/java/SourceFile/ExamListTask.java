/*
 * Loads the list of online exams from the server as a progress-reporting task. execute sends an
 * empty LIST_EXAMS request through JsonFields.call, reads the examlist string from the reply and
 * deserializes it into OnlineExamMetadata objects, which getExamList then returns. Any failure,
 * checked or not, leaves the task through rethrow.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.zensus.configweb.OnlineExamMetadata;

import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONObject;

public class ExamListTask extends ActionTask {
  private List<OnlineExamMetadata> examList;

  @Override
  public void execute() {
    try {
      // LIST_EXAMS takes no parameters, so the named-parameter map stays empty.
      HashMap<String, Object> params = new HashMap<String, Object>();
      fireProgress(20, getName(), "Sende Anfrage an den Server");
      JSONObject jres = JsonFields
          .call(ExamType.LIST_EXAMS, params);
      fireProgress(60, getName(), "Empfange Antwort vom Server");
      try {
        String exams = JsonFields.getString("examlist", jres);
        // A missing or non-string examlist becomes a DataException; the JSON text is deserialized
        // as a List of OnlineExamMetadata.
        examList = new Json().fromJson(List.class, OnlineExamMetadata.class, exams);
      } catch (JsonFieldException e) {
        throw new DataException(e);
      }
      fireProgress(80, getName(), "Verarbeite die Antwort");
    } catch (Throwable throwable) {
      // Passes DataException and every other throwable on unchanged, checked ones included,
      // although execute declares none.
      throw rethrow(throwable);
    }
  }

  @Override
  public String getName() {
    return "Status der Online-Prüfungen laden";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }

  /**
   * Stays null until execute has finished the deserialization step.
   */
  public List<OnlineExamMetadata> getExamList() {
    return examList;
  }

  /** Rethrows checked exceptions without declaring them. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
