/*
 * Counts the participants of an evaluation and, for projects that use categories, the participants
 * per course category. Getters call load() first. loadData resets both results, counts all
 * participants, then matches participants to courses through two free columns. If either column is
 * unknown, it switches the project to multiple-waves mode, saves it and refreshes the application,
 * leaving the per-category map null.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statistik zur Teilnehmerzahl in Projekten
 */
class ProjectParticipantStats extends LoadableEntity<Evaluation, Object> {

   private static final Logger logger = Logger.getLogger(ProjectParticipantStats.class.getName());

   private int participantCount;
   /**
    * Null when no per-category data was loaded; getCountForCategory then falls back to the total.
    */
   private HashMap<Course, Integer> countsByCategory;

   public ProjectParticipantStats(Evaluation eval) {
      super(eval);
   }

   @Override
   protected boolean loadData(Object params) {
      // Teilnehmerzahl des Projekts
      participantCount = 0;
      countsByCategory = null;
      try (AbstractQuery statement = loaderCache.prepareStatement("SELECT COUNT(*) FROM participant WHERE projectid=?")) {
         statement.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper resultSet = statement.executeQuery();
         if (statement.hasError()) {
            return false;
         }
         resultSet.next();
         participantCount = resultSet.getInt(1);
      }

      // Teilnehmer zu Kategoriezugehoerigkeiten aller Lehrveranstaltungen
      if (!Initializer.isKlopsOrKlaus() && entity.getProjectMode().usesCategories()) {
         int categoryFreeColumn  = entity.getSurveyFreeIndex(entity.getRequiredFreeName());
         int participantFreeColumn = entity.getParticipantFreeIndex(entity.getRequiredFreeName());
         // An index of 0 means the required free column was not found.
         if (categoryFreeColumn == 0 || participantFreeColumn == 0) {
            logger.log(Level.SEVERE, "Corrupted project settings: categories-project without known required free cols.");
            logger.log(Level.SEVERE, "-> reverting project to multiple waves mode ...");
            entity.setSurveyType(SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE);
            entity.save();
            if (Application.getInitializedApplication() != null) {
               Application.getInitializedApplication().refresh();
            }
            // Returns true so the total participant count stays usable.
            return true;
         }
         countsByCategory = new HashMap<>();
         // Wraps the participant's free value in commas and matches it against the course's free
         // value surrounded by commas and wildcards. A course therefore matches when its value is
         // one comma-separated entry. Example: ",A,B," LIKE "%,B,%" matches a course whose value
         // is B.
         try (AbstractQuery statement = loaderCache.prepareStatement(
               "SELECT v.id, COUNT(p.id) FROM veranstaltung v, participant p WHERE v.evalid=? AND v.evalid=p.projectid AND " +
               Initializer.getDbmsSettings().concat("','", "p.free" + participantFreeColumn, new String []{"','"}) +
               " LIKE " + Initializer.getDbmsSettings().concat("'%,'", "v.free" + categoryFreeColumn, new String []{"',%'"}) +
               " GROUP BY v.id")) {
            statement.setIntParam(1, entity.getId().intValue());
            ResultSetWrapper resultSet = statement.executeQuery();
            if (statement.hasError()) {
               return false;
            }
            while (resultSet.next()) {
               countsByCategory.put(Course.loadById(resultSet.getInt(1)), resultSet.getInt(2));
            }
            return true;
         }
      }
      return true;
   }

   @Override
   protected boolean saveData() {
      return true;
   }

   @Override
   protected void deleteRows(Connection connection) {
   }

   public int getParticipantCount() {
      load();
      return participantCount;
   }

   /**
    * Without a per-category map the total participant count is returned; otherwise the course's
    * own count.
    */
   public int getCountForCategory(Course course) {
      load();
      if(countsByCategory == null) {
         // KLaus', KLopS and installations without participant-per-category data
         return participantCount;
      }
      // A course with no matching participant has no entry and reads as 0.
      Integer count = countsByCategory.get(course);
      if(count != null) {
         return count;
      } else {
         return 0;
      }
   }
}
