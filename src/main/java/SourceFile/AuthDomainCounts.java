/*
 * Counts the tokens of each auth domain that is linked to more than one of the evaluation's
 * courses. loadData collects the course ids and runs one query. readCounts turns the result rows
 * into a map, which replaces the cached map. getCounts loads on first use and returns a read-only
 * view. Nothing is ever written back, so deleteRows and saveData do no work.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/** Gibt an, für wie viele Zugangs-Codes eine AuthDomain verwendet wird. */
public class AuthDomainCounts extends LoadableEntity<Evaluation, Object> {
  private HashMap<AuthDomain, Integer> authDomainCounts = new HashMap<>();


  public AuthDomainCounts(Evaluation evaluation) {
    super(evaluation);
  }

  @Override
  protected boolean loadData(Object param) {
    List<Integer> courseIds = StreamEx.of(entity.getCourses()).map(Course::getId).toList();
    // With no courses the IN list would be empty, which SQL rejects, so the counts are cleared and
    // the load still counts as successful.
    if (courseIds.isEmpty()) {
      authDomainCounts.clear();
      return true;
    }
    // The inner query keeps a domain only if more than one va2domain row among these courses
    // points to it. For example, domain 12 linked to courses 3 and 7 is kept, but a domain linked
    // only to course 3 is dropped. The outer query then counts all tokens of each kept domain, not
    // only those of these courses.
    try (AbstractQuery query = loaderCache.createQuery("SELECT authdomainid, COUNT(*) as tokencount "
        + "FROM token WHERE authdomainid IN ("
        + "SELECT authdomainid FROM va2domain "
        + "  WHERE veranstaltungid IN (" + StringUtils.join(courseIds, ",") + ") "
        + "  GROUP BY authdomainid HAVING COUNT(*) > 1) "
        + "GROUP BY authdomainid")) {
      ResultSetWrapper resultSet = query.executeQuery();
      if (query.hasError()) {
        return false;
      }
      // Clearing happens only after the error check, so a failed query leaves the previous counts
      // in place.
      authDomainCounts.clear();
      authDomainCounts.putAll(readCounts(resultSet, "authdomainid", "tokencount"));
    }
    return true;
  }

  /** Lädt Mapping von Zugangscode-Domain auf Anzahl erzeugter Codes */
  public static Map<AuthDomain, Integer> readCounts(ResultSetWrapper resultSet, @NonNls String authDomainIdColumn,
    @NonNls String tokenCountColumn) {
    LinkedHashMap<AuthDomain, Integer> linkedHashMap = new LinkedHashMap<>();
    while (resultSet.next()) {
      // Rows with the same domain id overwrite each other, so the last row wins; the insertion
      // order of the map follows the rows.
      linkedHashMap.put(AuthDomain.loadFromDB2(resultSet.getInt(authDomainIdColumn)),
        resultSet.getInt(tokenCountColumn));
    }
    return linkedHashMap;
  }

  public Map<AuthDomain,Integer> getCounts() {
    load();
    // This is a view of the live map, so a later reload shows through to callers who still hold
    // it.
    return Collections.unmodifiableMap(authDomainCounts);
  }


  @Override
  protected void deleteRows(Connection connection) {

  }

  @Override
  protected boolean saveData() {
    return true;
  }
}
