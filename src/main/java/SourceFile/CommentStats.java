/*
 * Counts, for one evaluation, the comments whose raw data has no token and the image comments per
 * review state, filled lazily through the inherited load() that each getter calls first. loadData
 * zeroes all counts, then runs the comment count and the grouped image-comment query. A query
 * error returns false and leaves the later counts at zero.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.util.EnumMap;

/**
 * Kommentar-Zaehlstatistik
 */
class CommentStats extends LoadableEntity<Evaluation, Object> {

   private int commentCount;
   private int freetextCount;
   /**
    * Holds only the states returned by the grouped query; a state absent here counts as zero in
    * getCountByState.
    */
   private EnumMap<Filter2, Integer> countsByState = new EnumMap<>(Filter2.class);

   public CommentStats(Evaluation eval) {
      super(eval);
   }

   @Override
   protected boolean loadData(Object params) {
      commentCount = 0;
      freetextCount = 0;
      countsByState.clear();

      //alle Kommentare, welche nicht vom Token stammen
      try (AbstractQuery statC = loaderCache.prepareStatement(
            "SELECT COUNT(*) FROM kommentar k, veranstaltung v, rawdatavl rv WHERE v.evalid=? AND k.veranstaltungid=v.id AND k.rawdataid=rv.id AND rv.token IS NULL")) {
         statC.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statC.executeQuery();
         if (statC.hasError()) {
            return false;
         }
         // COUNT(*) always yields exactly one row, so the result of next() is not checked.
         rs.next();
         commentCount = rs.getInt(1);
      }

      try (AbstractQuery statIC = loaderCache.prepareStatement(
            "SELECT ic.state, COUNT(*) FROM imagecomment ic, veranstaltung v WHERE v.evalid=? AND ic.veranstaltungid=v.id GROUP BY ic.state")) {
         statIC.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statIC.executeQuery();
         if (statIC.hasError()) {
            return false;
         }
         while(rs.next()) {
            // Each row is one state code with its count; GROUP BY makes the codes unique, so put
            // never overwrites an entry.
            Filter2 state = Filter2.fromCode(rs.getInt(1));
            countsByState.put(state, rs.getInt(2));
         }
         // The categorized free-text count is fetched only when this feature is allowed; otherwise
         // it stays 0.
         if (Initializer.isFeatureAllowed(Feature.FREETEXT_CATEGORY_QUESTIONS)) {
            freetextCount = Comment.countCategorized(entity);
         }
         return true;
      }
   }

   @Override
   protected boolean saveData() {
      return true;
   }

   @Override
   protected void deleteRows(Connection conn) {
   }

   public int getCommentCount() {
      load();
      return commentCount;
   }

   /**
    * Adds up the count of each given state, once per argument, so a state passed twice is added
    * twice. With no arguments NEW and KEEP are summed: counts NEW 3, KEEP 2 and another state 4
    * give 5.
    */
   public int getCountByState(Filter2... args) {
      if(args == null || args.length==0) {
         args = new Filter2[]{Filter2.NEW, Filter2.KEEP}; //default: NEW und KEEP
      }
      load();
      int sum=0;
      for (Filter2 state : args) {
         Integer count = countsByState.get(state);
         if(count != null) {
            sum+=count;
         }
      }
      return sum;
   }

}
