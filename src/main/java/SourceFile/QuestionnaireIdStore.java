/*
 * Lazily loads, read-only, the questionnaire records whose genericid equals the course id. Saving
 * and deleting do nothing, and getQuestionnaires loads before returning an unmodifiable view.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class QuestionnaireIdStore extends LoadableEntity<Course, Object> {

  private List<AnswerDao> questionnaires = new ArrayList<AnswerDao>();


  public QuestionnaireIdStore(Course course) {
    super(course);
  }

  @Override
  protected boolean loadData(Object ignoredData) {
    // A course without an id reports failure; the list is cleared only after the query succeeds,
    // so old entries survive an error.
    if (entity.getIdChecked() == null)
      return false;
    else {
      try (AbstractQuery query = Database.statement("SELECT id FROM questionnare WHERE genericid=?")) {
        query.setIntParam(1, entity.getId());

        ResultSetWrapper rs = query.executeQuery();

        if (query.hasError())
          return false;

        questionnaires.clear();

        while (rs.next()) questionnaires.add(AnswerDao.loadFromDB2(rs.getInt(1)));
      }

      return true;
    }
  }

  @Override
  protected boolean saveData() {
    return true;
  }

  @Override
  protected void deleteRows(Connection connection) {
  }

  public List<AnswerDao> getQuestionnaires() {
    load();

    return Collections.unmodifiableList(questionnaires);
  }
}
