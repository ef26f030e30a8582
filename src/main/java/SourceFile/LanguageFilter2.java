/*
 * Restricts a course's responses to those submitted in one language, matching its two-letter code
 * against the lang column, and reads or writes that language as the "lang" key in JSON.
 * getHelpText documents that key for users.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.HashSet;
import java.util.Set;

public class LanguageFilter2 extends Filter3 {
  /**
   * A null language drops the lang condition in findIds, so every response of the course with the
   * requested token state is returned.
   */
  private final Language language;

  public LanguageFilter2(Language language) {
    this.language = language;
  }

  @Override
  public String describe(TextStore info, Language lang){
    // Fills the "language" placeholder of the filter template with the language's display name.
    return Stuff.replaceVariable(EvalMode.FILTER_LANGUAGE.describe(info, lang),"language", language.getDisplayName());
  }

  @Override
  public Set<Integer> findIds(Course vl, boolean online, DataSourceType source){
    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("SELECT DISTINCT(id) FROM rawdatavl WHERE veranstaltungid=?");
    queryBuilder.append(" AND token IS " + (online ? "NOT " : "") + "NULL ");
    if(language != null)
      queryBuilder.append(" AND lang=?");

    try(AbstractQuery query = database.prepareStatement(queryBuilder.toString())){
      query.setIntParam(1, vl.getId());
      int ctr = 2;
      if(language != null)
        query.setString(ctr, language.getTwoLetterCode());
      ResultSetWrapper results = query.executeQuery();
      Set<Integer> ids = new HashSet<>();
      while(results.next()){
        ids.add(results.getInt(1));
      }
      return ids;
    }
  }

  static LanguageFilter2 fromJson(JSONObject jo, Evaluation eval){
    String langCode = jo.getString("lang");
    // The code from "lang" is passed to Language.getLanguage as given.
    return new LanguageFilter2(Language.getLanguage(langCode));
  }

  @Override
  JSONObject toJson(){
    return new JSONObject().put("lang",language.getTwoLetterCode());
  }

  public static String getHelpText(){
    StringBuilder sb = new StringBuilder();
    sb.append("Bewertungen nach Abgabe-Sprache filtern");
    sb.append("<br/>");
    sb.append("<br/>");
    sb.append("Parameter:");
    sb.append("<ul>");
    sb.append("<li>");
    sb.append("\"");
    sb.append("lang");
    sb.append("\"");
    sb.append(" - ");
    sb.append("String");
    sb.append(" - ");
    sb.append("Abgabe-Sprache (ISO 639-1 2-Buchstaben-Code)");
    sb.append("</li>");
    sb.append("</ul>");
    return sb.toString();
  }
}
