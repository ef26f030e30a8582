/*
 * Keeps the ordered list of question catalogs, each paired with a version, that belongs to one
 * course, and stores it in the vatokatalog table. loadData fills the list either from bulk-loaded
 * CatalogRows, which loadCatalogIds requests, or from its own query for this course. Getters and
 * setCatalogs call load first. Every setter marks the entity modified, so that saveData later
 * replaces all rows of the course.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class QuestionCatalogStore extends LoadableEntity<Course, CatalogRows> {

  private final RecipientList catalogs = new RecipientList();

  public QuestionCatalogStore(Course course) {
    super(course);
  }

  public RecipientList getCatalogs() {
    load();

    return catalogs;
  }

  @Override
  protected boolean loadData(CatalogRows rows) {
    catalogs.clear();

    if (rows != null) {
      // Both lists of CatalogRows are read at the same index, so row i's catalog is paired with
      // row i's version.
      for (int i = 0; i < rows.catalogIds.size(); i++) {
        Integer catalogId = rows.catalogIds.get(i);
        Integer version = rows.versions.get(i);
        catalogs.addAt(FragenkatalogQuestionCatalog.loadFromDB2(catalogId), version);
      }
      return true;
    } else {
      // Rows come in reihenfolge order, which becomes the list position; here a null version is
      // passed on as null, whereas CatalogRows maps it to -1.
      try (AbstractQuery query = Database.statement("SELECT fragenkatalog,version FROM vatokatalog WHERE veranstaltungid=? ORDER BY reihenfolge")) {
        query.setIntParam(1, entity.getId());
        ResultSetWrapper rs = query.executeQuery();

        if (query.hasError())
          return false;

        while (rs.next()) catalogs.addAt(FragenkatalogQuestionCatalog.loadFromDB2(rs.getInt(1)), rs.getNullableInt(2));
      }

      return true;
    }
  }

  @Override
  protected boolean saveData() {
    // Saving deletes every row of the course and then inserts the current list, writing position i
    // as reihenfolge i starting at 0; the first failing query returns false.
    try (AbstractQuery query = Database.statement("DELETE FROM vatokatalog WHERE veranstaltungid=?")) {
      query.setIntParam(1, entity.getId());
      query.executeUpdate();

      if (query.hasError())
        return false;
    }

    try (AbstractQuery query = Database.statement("INSERT INTO vatokatalog (fragenkatalog,veranstaltungid,reihenfolge,version) VALUES (?,?,?,?)")) {
      // The course id parameter is set once and reused for every inserted row.
      query.setIntParam(2, entity.getId());

      int i = 0;
      for (CatalogVersion catalogPair : catalogs.getEntries()) {
        query.setIntParam(1, catalogPair.getCatalog().getId());
        query.setIntParam(3, i++);
        query.setIntParam(4, catalogPair.getVersion());
        query.executeUpdate();

        if (query.hasError())
          return false;
      }

      return true;
    }
  }

  
  /**
   * Version given to each catalog by resetCatalogs: 0 in the alternate edition, otherwise -1.
   */
  private static int defaultVersion() {
    return Initializer.isAlternateEdition() ? 0 : -1;
  }

  /**
   * Loads first, then adds each catalog without passing a version.
   */
  public void setCatalogs(final List<FragenkatalogQuestionCatalog> catalogs) {
    load();

    this.catalogs.clear();
    for (FragenkatalogQuestionCatalog catalog : catalogs) this.catalogs.add(catalog);

    markModified();
  }
  
  /**
   * Replaces the course's list with the given catalogs, the same as {@link #setCatalogs(List)}.
   */
  public void setAdditionalCatalogs(final List<FragenkatalogQuestionCatalog> catalogs) {
    setCatalogs(catalogs);
  }

  /**
   * Unlike setCatalogs, this gives every catalog the edition's default version explicitly.
   */
  public void resetCatalogs(final List<FragenkatalogQuestionCatalog> catalogs) {
    this.catalogs.clear();
    
    for (FragenkatalogQuestionCatalog catalog : catalogs) {
      this.catalogs.addAt(catalog, Integer.valueOf(defaultVersion()));
    }
    
    markModified();
  }

  @Override
  protected void deleteRows(Connection conn) throws SQLException {
    try (PreparedStatement stmt = conn.prepareStatement("DELETE from vatokatalog WHERE veranstaltungid=?")) {
      stmt.setInt(1, entity.getId());
      stmt.executeUpdate();
    }
  }

  /**
   * Passes the vatokatalog table, its course column, the reihenfolge column and a fresh
   * CatalogRows collector to loadIdsByColumn; an empty id collection returns before any query.
   */
  public static <V extends EntityProvider<Course, LoadableEntity<Course, CatalogRows>>>
  void loadCatalogIds(Collection<Integer> courseIds, V provider, ProgressReporter2 progressReceiver,
                      int startProgress, int allCoursesProgress, int loadingCoursesProgress, int applyingProgress,
                      String applyingMessage) {
    if (courseIds.isEmpty())
      return;

    loadIdsByColumn("vatokatalog", "veranstaltungid", courseIds,
        "reihenfolge", provider, new CatalogRows(), progressReceiver, startProgress, allCoursesProgress, loadingCoursesProgress, applyingProgress, applyingMessage);
  }
}
