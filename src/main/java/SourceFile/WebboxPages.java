/*
 * Loads, for one evaluation, the webbox ids assigned to each page, grouping the rows by page name
 * in their stored order. The load parameter is not used.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebboxPages extends LoadableEntity<Evaluation, Map<String, List<Integer>>> {
   private Map<String, List<Integer>> pagesByWebbox = new HashMap<>();

   protected WebboxPages(Evaluation eval) {
      super(eval);
   }

   @Override
   protected boolean loadData(Map<String, List<Integer>> params) {
      pagesByWebbox.clear();

      try (AbstractQuery statement = loaderCache.prepareStatement("SELECT page, webboxid FROM evalpagetowebbox WHERE evalid=? AND active=? ORDER BY reihenfolge")) {
         statement.setIntParam(1, entity.getId().intValue());
         // Only rows whose active column is 0 are read.
         statement.setIntParam(2, 0);
         ResultSetWrapper rs = statement.executeQuery();
         while(rs.next()) {
            this.addPage(rs.getString("page"), rs.getInt("webboxid"));
         }
         return true;
      }
   }

   /**
    * Creates a page's list on first use; ids are appended in query order, and duplicates are kept.
    */
   private void addPage(String page, int index) {
      pagesByWebbox.computeIfAbsent(page, p -> new ArrayList<>()).add(index);
   }

   @Override
   protected boolean saveData() {
      return false;
   }

   @Override
   protected void deleteRows(Connection conn) {

   }
}
