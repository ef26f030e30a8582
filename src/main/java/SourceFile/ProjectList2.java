/*
 * Loads the courses of an evaluation in name order and sums their participant numbers. Courses
 * flagged as preview are left out, and so are either one kvvid or calibration questionnaires,
 * depending on the installation. Getters call load() first.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

class ProjectList2 extends LoadableEntity<Evaluation, Object> {

   private List<Course> projects;
   private int participantTotal;

   ProjectList2(Evaluation eval) {
      super(eval);
   }

   @Override
   protected boolean loadData(Object params) {
      participantTotal = 0;

      // Load related projects - ordered by name
      projects = Collections.emptyList();
      // The questionnaire join can return one course several times; the LinkedHashSet below keeps
      // each id once, in first-seen order.
      String query = "SELECT v.id, v.participants FROM veranstaltung v " +
            "LEFT OUTER JOIN vaatt ON (vaatt.attid=? AND vaatt.id=v.id) " +
            "LEFT OUTER JOIN questionnare q ON (q.veranstaltungid=v.id) " +
            "WHERE (vaatt.att IS NULL OR vaatt.att!=?) AND evalid=?" +
            (Initializer.isKlaus() ? " AND kvvid!=?" : " AND (q.type IS NULL OR q.type!=?)") +
            " ORDER BY name";
      Set<Integer> projSet = new LinkedHashSet<>();
      try (AbstractQuery statement = Initializer.getDatabase().prepareStatement(query)) {
         // Parameter 1 selects the preview attribute; parameter 2 is the attribute value that
         // excludes a course.
         statement.setString(1, String.valueOf(EvaluationOption.IS_PREVIEW.getId()));
         statement.setString(2, "t");
         statement.setIntParam(3, entity.getId().intValue());
         if (Initializer.isKlaus()) {
            statement.setString(4, String.valueOf(-2));
         } else {
            statement.setIntParam(4, QuestionnaireMode.TYPE_CALIBRATION.getCode());
         }
         ResultSetWrapper rs = statement.executeQuery();
         if (statement.hasError()) {
            return false;
         }
         while(rs.next()) {
            // Participants are added only when a course is first seen. For example, course 7
            // appearing on two rows with 12 participants adds 12, not 24.
            if(projSet.add(rs.getInt(1))) {
               participantTotal += rs.getInt(2);
            }
         }
         return true;
      } finally {
         // Runs even when the query fails; after an error the set is empty, so projects becomes an
         // empty list.
         projects = StreamEx.of(projSet).map(Course::loadById).toImmutableList();
      }
   }

   @Override
   protected boolean saveData() {
      return true;
   }

   @Override
   protected void deleteRows(Connection conn) {
   }

   List<Course> getProjects() {
      load();
      // Returns a mutable copy; changing it does not touch the loaded list.
      return new ArrayList<>(projects);
   }

   int getProjectCount() {
      load();
      return projects.size();
   }

}
