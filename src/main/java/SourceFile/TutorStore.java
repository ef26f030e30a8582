/*
 * Keeps the tutors of one course as a sorted option list of persons. The list is loaded lazily,
 * either from the isttutor table or from bulk-loaded tutor ids, and is saved by replacing all of
 * the course's rows. addTutor and addTutors load first, so new persons join the existing list, and
 * then mark the entity modified for a later save.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class TutorStore extends LoadableEntity<Course, IntegerColumnCollector> {
  private AnswerOptionList tutors = new AnswerOptionList();
  
  
  public TutorStore(Course course) {
    super(course);
  }
  
  AnswerOptionList getTutors() {
    load();
    return tutors;
  }
  
  @Override
  protected boolean loadData(IntegerColumnCollector data) {
    // Without a course id, loading counts as success and leaves the list untouched.
    if (entity.getIdChecked() == null)
      return true;
    else {
      // Bulk-loaded ids come from a collector on the tutorid column; each id becomes a person, and
      // the list is sorted once at the end.
      if (data != null) {
        tutors.clearOptions();
        
        for (Integer tutorId : data.values) {
          tutors.addOption(Person.getById(tutorId));
        }
        
        tutors.sortOptions();
        
        return true;
      } else {
        // The list is cleared before the query, so a failing query leaves it empty and returns
        // false.
        tutors.clearOptions();
        
        
        try (AbstractQuery query = Database.statement("SELECT tutorid FROM isttutor WHERE veranstaltungid=?")) {
          query.setIntParam(1, entity.getId());
          
          ResultSetWrapper rs = query.executeQuery();
          
          if (query.hasError())
            return false;
          
          while (rs.next())
            tutors.addOption(Person.getById(rs.getInt(1)));
          
          tutors.sortOptions();  
          
          return true;
        }
      }
    }
  }
  
  public void addTutor(Person person) {
    load();
    
    tutors.addOption(person);    
    markModified();
  }
  
  public void addTutors(List<Person> arrayList) {
    load();
    
    for (Person person : arrayList) {
      tutors.addOption(person);
    }
    
    markModified();
  }
  
  @Override
  protected boolean saveData() {
    // Saving deletes all tutor rows of the course and then inserts one row per person in option
    // order; the first failing query returns false.
    try (AbstractQuery query = Database.statement("DELETE FROM isttutor WHERE veranstaltungid=?")) {
      query.setIntParam(1, entity.getId());
      
      query.executeUpdate();
      
      if (query.hasError())
        return false;
    }
    
    try (AbstractQuery query = Database.statement("INSERT INTO isttutor (veranstaltungid,tutorid) VALUES (?,?)")) {
      query.setIntParam(1, entity.getId());
      
      Iterator<Person> iter = tutors.optionIterator();
      
      while (iter.hasNext()) {
        query.setIntParam(2, iter.next().getId());
        
        query.executeUpdate();
        
        if (query.hasError())
          return false;
      }
      
      return true;
    }
  }

  @Override
  protected void deleteRows(Connection connection) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement("DELETE from isttutor WHERE veranstaltungid=?")) {
      statement.setInt(1, entity.getId());
      statement.executeUpdate();
    }
  }
  
  /**
   * Passes the isttutor table, its course column, no ordering column and a tutorid collector to
   * loadIdsByColumn; empty input returns without a query.
   */
  public static <V extends EntityProvider<Course, LoadableEntity<Course, IntegerColumnCollector>>>
  void loadAll(Collection<Integer> ids, V provider, ProgressReporter2 progressReceiver,
                    int startProgress,
                    int allCoursesProgress,
                    int loadingCoursesProgress,
                    int applyingProgress, String applyingMessage) {
    if (ids.isEmpty())
      return;

    loadIdsByColumn("isttutor", "veranstaltungid", ids, null, provider, new IntegerColumnCollector("tutorid"),
        progressReceiver, startProgress, allCoursesProgress, loadingCoursesProgress, applyingProgress, applyingMessage);
  }
  
}
