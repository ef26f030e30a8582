/*
 * Lists the languages of an evaluation: the base evaluation languages first, then any further
 * languages set on its courses. The course languages are loaded lazily by one DISTINCT query.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CourseLanguages extends LoadableEntity<Evaluation, Object> {

   private List<Language> languages = new ArrayList<>();
   private EvaluationLanguages baseLanguages;

   CourseLanguages(Evaluation eval, EvaluationLanguages baseLanguages) {
      super(eval);
      this.baseLanguages = baseLanguages;
   }

   /**
    * Base languages keep their own order; a course language is appended only if an equal one is
    * not already present, so duplicates are dropped. The returned list is read-only.
    */
   List<Language> getLanguages() {
      load();
      ArrayList<Language> result = new ArrayList<>(baseLanguages.getLanguages());

      for(Language l: languages) {
         if(!result.contains(l)) {
            result.add(l);
         }
      }
      return Collections.unmodifiableList(result);
   }

   @Override
   protected boolean loadData(Object params) {
      try (AbstractQuery statVALang = loaderCache.prepareStatement(
            "SELECT DISTINCT lang FROM veranstaltung v, veranstaltunglanguages l WHERE v.id=l.veranstaltungid AND v.evalid=?")) {
         statVALang.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statVALang.executeQuery();
         if (statVALang.hasError()) {
            return false;
         }
         // Cleared only after the query succeeded, so a failed reload keeps the previous list.
         languages.clear();
         while(rs.next()) {
            languages.add(Language.getLanguage(rs.getString("lang")));
         }

         return true;
      }
   }

   @Override
   public boolean saveData() {
      return true;
   }
}
