/*
 * A setting of type VOTE_FILTER that holds a filter set as a JSON string and turns it into a
 * FilterSet on read. Its default provider serializes FilterSet.EMPTY, and its usage text is built
 * per evaluation by buildHelpText. get, read and getFilter all return the same parsed result.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VoteCountFilterSetting  extends Setting2 {

  public VoteCountFilterSetting(@NonNls String key, String name) {
    super(key, name, null, (evaluation, language) -> FilterType2.toJsonString(FilterSet.EMPTY), ParamType.VOTE_FILTER, null,VoteCountFilterSetting::buildHelpText,null,false,false,false,false);
  }

 
  /**
   * Declared not null; the empty case returns the shared FilterSet.EMPTY.
   */
  @NotNull
  /**
   * Same as {@link #getFilter(TextStore)}.
   */
  public FilterSet get(TextStore reportContext) {
    return getFilter(reportContext);
  }

  public FilterSet read(TextStore reportContext) {
    return getFilter(reportContext);
  }

  public FilterSet getFilter(TextStore reportContext) {
    String filterDefinition = readValue(reportContext);
    // Text that Stuff.isEmpty accepts skips parsing and yields the shared FilterSet.EMPTY.
    if (Stuff.isEmpty(filterDefinition)) {
      return FilterSet.EMPTY;
    }
    // Parsing needs the store's evaluation, so the store must be able to supply one.
    FilterSet filterSet = FilterType2.parseFilterSet(filterDefinition, reportContext.getEvaluation());

    return filterSet;
  }
  
 

  /**
   * Builds an HTML help page in German. It describes the match_all and filters keys, then gives
   * one list item per user-selectable filter type with its key and that type's help text for the
   * evaluation, then two examples.
   */
  private static String buildHelpText(Evaluation evaluation) {
    TimeRangeFilter relativeDateFilter = new TimeRangeFilter("JETZT -2*TAG","");
    // Each example is a one-filter set serialized through FilterType2 and read back as a
    // JSONObject, so it can be printed with four-space indentation.
    FilterSet filterSet1 = new FilterSet(true, List.of(relativeDateFilter));
    JSONObject dateFilterJSON = new JSONObject(FilterType2.toJsonString(filterSet1));
    LanguageFilter2 languageFilter = new LanguageFilter2(Language.getLanguage("de"));
    FilterSet filterSet2 = new FilterSet(true,List.of(languageFilter));
    JSONObject languageFilterJSON = new JSONObject(FilterType2.toJsonString(filterSet2));
    StringBuilder text = new StringBuilder();
    text.append("Hier kann ein Objekt vom Typ \"VoteCountFilterSetting\" übergeben werden.");
    text.append("<br/>");
    text.append("<br/>");
    text.append("Dieses Objekt besteht aus den Schlüsseln: ");
    text.append("<br/>");
    text.append("<br/>");
    text.append("\"match_all\" - true, wenn alle Filter zutreffen müssen; false, wenn einer zutreffen muss");
    text.append("<br/>");
    text.append("\"filters\" - list - Filter, die angewendet werden");
    text.append("<br/>");
    text.append("<br/>");
    text.append("Der Parameter \"type\" legt den Typ eines Filters fest.");
    text.append("<br/>");
    text.append("<br/>");
    text.append("Mögliche Filtertypen sind:");
    text.append("<br/>");
    text.append("<br/>");
    text.append("<ul>");
    // The list follows getUserSelectable, so a filter type that method does not return gets no
    // entry.
    for (FilterType2 ft:FilterType2.getUserSelectable()) {
      text.append("<li>");
      text.append("\"");
      text.append(ft.getKey());
      text.append("\"");
      text.append(" - ");
      String ht = ft.getHelpText(evaluation);
      text.append(ht);
      text.append("</li>");
    }
    text.append("</ul>");
    text.append("Beispiel 1: " );
    text.append(FilterType2.DATE_RELATIVE.getKey());
    text.append("<br/>");
    text.append("<pre>");
    text.append(dateFilterJSON.toString(4));
    text.append("</pre>");
    text.append("<br/>");
    text.append("Filtert alle Bewertungen der letzten zwei Tage.");
    text.append("<br/>");
    text.append("<br/>");
    text.append("Beispiel 2: ");
    text.append(FilterType2.LANGUAGE.getKey());
    text.append("<br/>");
    text.append("<pre>");
    text.append(languageFilterJSON.toString(4));
    text.append("</pre>");
    text.append("<br/>");
    text.append("Filtert alle Bewertungen die in der Sprache \"Deutsch\" abgegeben wurden.");
    return text.toString();

  }
}
