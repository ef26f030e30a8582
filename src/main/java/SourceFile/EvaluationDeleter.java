/*
 * Deletes an evaluation together with the rows that depend on it. createDeleteStatements first
 * unlinks every auth domain of the evaluation through direct AuthDomain calls, and drops a domain
 * once nothing links to it any more. It then prepares deletes for job logs, jobs, categories and
 * the evaluation row, and reads the area id. afterDelete uses that id, so it has to run after
 * createDeleteStatements. afterDelete closes the evaluation and reloads the area's evaluation
 * list.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Task zum Löschen einer Evaluation samt abhängiger Datensätze */
class EvaluationDeleter implements QuestionTask {
  /**
   * Set only by createDeleteStatements; stays null before that call.
   */
  private Integer fachId;
  final Evaluation evaluation;

  EvaluationDeleter(Evaluation evaluation) {
    this.evaluation = evaluation;
  }

  @Override
  public boolean isUnsaved() {
    // An evaluation without an id was never stored, so there is nothing in the database to delete.
    return evaluation.getId() == null;
  }

  @Override
  public synchronized boolean hasNoReferences(Connection connection) {
    Evaluation.ensureQueries();
    return evaluation.noReferencingRows(connection, Evaluation.queries);
  }

  @Override
  public PreparedStatement[] createDeleteStatements(Connection connection) throws SQLException {
    Integer evaluationId = evaluation.getId();
    // entlinke alle authdomain-Verknuepfungen dieser Evaluation
    // und loesche ggf. die authdomain selbst.
    try (PreparedStatement selectStatement = connection.prepareStatement("SELECT authdomainid "
      + "FROM eval2domain WHERE evalid=?")) {
      // A saved evaluation is required here: a null id cannot be unboxed for setInt.
      selectStatement.setInt(1, evaluationId);

      try (ResultSet resultSet = selectStatement.executeQuery()) {
        while (resultSet.next()) {
          int domainId = resultSet.getInt(1);

          AuthDomain.unlinkEvaluation(connection, domainId, evaluationId);

          // loesche die Domain, wenn sie mit keiner Evaluation und keiner Veranstaltung mehr verknuepft ist
          if (AuthDomain.loadEvalIds(connection, domainId).size()
            + AuthDomain.loadCourseIds(connection, domainId).size() == 0) {
            AuthDomain.deleteDomain(connection, domainId);
          }
        }
      }
    }

    // This statement finds its log rows through serverjob, so it must run before deleteJobs
    // empties that table for this evaluation.
    PreparedStatement deleteLogs = connection.prepareStatement(
      "DELETE FROM serverjoblog where jobid IN (SELECT id FROM serverjob WHERE evalid=?)");
    deleteLogs.setInt(1, evaluation.getId());

    PreparedStatement deleteJobs = connection.prepareStatement("DELETE FROM serverjob WHERE evalid=?");
    deleteJobs.setInt(1, evaluation.getId());

    PreparedStatement deleteEvaluation = connection.prepareStatement("DELETE  FROM evaluation WHERE id=?");
    deleteEvaluation.setInt(1, evaluation.getId());

    PreparedStatement deleteCategories = connection.prepareStatement("DELETE FROM category WHERE evalid=?");
    deleteCategories.setInt(1, evaluation.getId());

    // Read while the row still exists, because the returned statements delete it; afterDelete() depends
    // on this value.
    fachId = findFachId(connection);

    // The array order is the execution order. It keeps logs before jobs and categories before the
    // evaluation row.
    return new PreparedStatement[]{deleteLogs, deleteJobs, deleteCategories, deleteEvaluation};
  }

  @Override
  public void cleanUp(Connection connection) throws SQLException {
    evaluation.delete(connection);
  }

  private Integer findFachId(Connection connection) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement (
      "SELECT fachid FROM evaluation WHERE id=?")) {
      statement.setInt(1, evaluation.getId());
      try (ResultSet resultSet = statement.executeQuery()) {
        if (resultSet.next())
          return resultSet.getInt(1);
      }
    }
    // Null when the evaluation row is missing; afterDelete() then skips reloading.
    return null;
  }

  @Override
  public void afterDelete() {
    // The evaluation is closed and marked as not found before the area's list is rebuilt.
    evaluation.close();
    evaluation.onNotFound();

    if (fachId != null) {
      Area2 fachConstants = Area2.loadFromDB2(fachId);
      // The evaluation list is reloaded only when the loaded area has a number.
      if (fachConstants.getNumber() != null)
        fachConstants.reloadEvaluations();
    }
  }
}
