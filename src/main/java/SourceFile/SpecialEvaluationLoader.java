/*
 * Finds, or creates when missing, the one evaluation per catalog kind that an area holds in each
 * kind's global evaluation period, and caches the results by kind. loadData uses a pooled
 * connection and, for every kind, takes the single matching evaluation or inserts one with default
 * categories. It then commits and loads the Evaluation objects. createSpecialEvaluation runs the
 * same find-or-create for one kind on the caller's connection.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpecialEvaluationLoader extends LoadableEntity<Area2, Object> {
  private static final Logger LOGGER = Logger.getLogger(SpecialEvaluationLoader.class.getName());
  /**
   * Holds only the kinds that resolved to exactly one evaluation id.
   */
  private final Map<CatalogKind, Evaluation> evaluationMap = new ConcurrentHashMap<>();


  public SpecialEvaluationLoader(Area2 fach) {
    super(fach);
  }

  @Override
  protected boolean loadData(Object dummy) {
    evaluationMap.clear();
    Integer fachId=entity.getNumber();
    String fachName=entity.getName6();
    Connection conn=null;
    SQLException ex=null;
    try {
      conn=Initializer.getDbmsConfig().getConnection(GlobalEvaluation.class);

      List<CatalogKind> catalogTypes=CatalogKind.forConnection(conn);

      Map<CatalogKind, Integer> map=new HashMap<>();
      for(CatalogKind kind : catalogTypes) {

        Integer evalId = findEvalId(conn, fachId, GlobalEvaluation.findId(conn, kind), kind, fachName);
        // A kind whose period holds several evaluations gives null and is left out of the map.
        if(evalId != null) map.put(kind, evalId);
      }
      // Commits the evaluations that findEvalId may have inserted before the objects are loaded.
      conn.commit();
      EntryStream.of(map).mapValues(Evaluation::loadFromDB2).into(evaluationMap);
      return true;
    }
    catch(SQLException exx) {
      // The exception is passed to returnConnection in the finally block, and the load reports
      // failure.
      LOGGER.log(Level.SEVERE, "", exx);
      ex=exx;
      return false;
    }
    finally {
      Initializer.getDbmsConfig().returnConnection(conn, ex);
    }
  }

    /**
     * Looks up the global evaluation by the kind's database name and the area name, then finds or
     * creates the evaluation without committing. If either row is missing or several evaluations
     * exist, it throws IllegalStateException.
     */
    public static int createSpecialEvaluation(Connection conn, int fachId, CatalogKind kind) throws SQLException {
      PreparedStatement s=conn.prepareStatement("SELECT id FROM globalevaluation WHERE name=?");
      PreparedStatement s2=conn.prepareStatement("SELECT name FROM fach WHERE id=?");
      s.setString(1, kind.getDbName());

      try(ResultSet rs=s.executeQuery()) {
        if(rs.next()) {
          s2.setInt(1, fachId);

          try(ResultSet rs2=s2.executeQuery()) {
            if(rs2.next()) {
              Integer evalId=findEvalId(conn, fachId, rs.getInt(1), kind, rs2.getString(1));
              if(evalId != null) return evalId;
            }
          }
        }
      }
      throw new IllegalStateException("could not create special-eval for fach "+fachId);
    }

  @Nullable
  private static Integer findEvalId(Connection conn, Integer fachId, Integer zeitraum, CatalogKind kind, String fachName) throws SQLException {
    Integer evalId;
    List<Integer> ids=GlobalEvaluation.listEvaluationIds(conn, zeitraum, fachId);
    if (ids.isEmpty()) {
      evalId = createEvaluation(conn, zeitraum, kind.getPrefix(), fachId, fachName);
    } else  if(ids.size()>1) {
      LOGGER.log(Level.SEVERE, "more than one "+kind.getPrefix()+"eval in Zeitraum "+zeitraum+"; area "+fachId);
      evalId=null;
    } else {
      evalId=ids.get(0);
    }
    return evalId;
  }

  /**
   * Inserts the evaluation, then its default categories, on the same connection.
   */
  private static Integer createEvaluation(Connection conn, Integer zeitraum, String prefix, Integer fachId, String fachName) throws SQLException {
    int id=Evaluation.insertEvaluation(conn, buildEvaluationName(prefix, fachName), fachId, zeitraum);

    Category.createDefaults(conn, id);
    return id;
  }

  @NotNull
  private static String buildEvaluationName(String prefix, String fName) {
    String name=prefix+fName;
    if(name.length()>60) {
        name=name.substring(0,60);
      }
    return name;
  }

  @Override
  protected boolean saveData() {
    return true;
  }

  /**
   * Returns null for any kind with no resolved evaluation.
   */
  public Evaluation getEvaluation(CatalogKind kind) {
    load();
    return evaluationMap.get(kind);
  }

  @Override
  protected void deleteRows(Connection connection) {

  }
}
