/*
 * Maps each filter kind to its JSON "type" key, its class and a factory, and uses that table to
 * convert filter sets to and from JSON strings. Parsing reads "match_all" and the optional
 * "filters" array, dispatching each element to a factory by its "type"; serializing finds the
 * constant by the filter's exact runtime class, lets the filter write its own fields and then adds
 * the key. Help text and the list of user-selectable kinds come from the same table.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import java.util.List;
import java.util.function.BiFunction;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum FilterType2 {
  ANSWER("answer", ChoiceQuestion2.class, ChoiceQuestion2::fromJson),
  ANSWER_DATE("answer_date", AnswerDateFilter.class, AnswerDateFilter::fromJson),
  DATE("date", DateFilter.class, DateFilter::fromJson),
  DATE_RELATIVE("date_relative", TimeRangeFilter.class, TimeRangeFilter::fromJson),
  LANGUAGE("language", LanguageFilter2.class, LanguageFilter2::fromJson),
  RAW_ID("rawid", RawIdFilter.class, RawIdFilter::fromJson),
  PARTICIPANT("participant", ParticipantFilter.class, ParticipantFilter::fromJson);

  FilterType2(String key, Class<? extends Filter3> filterClass, BiFunction<JSONObject, Evaluation, ? extends Filter3> factory) {
    this.key = key;
    this.filterClass = filterClass;
    this.factory = factory;
  }

  final String key;
  final Class<? extends Filter3> filterClass;
  final BiFunction<JSONObject, Evaluation, ? extends Filter3> factory;

  static JSONObject toJsonObject(Filter3 filter){
    // Compares getClass() for equality, so only the exact registered class matches; an
    // unregistered class throws NoSuchElementException from orElseThrow.
    FilterType2 filterType = StreamEx.of(FilterType2.values()).filterBy(f -> f.filterClass, filter.getClass()).findFirst().orElseThrow();
    JSONObject jo = filter.toJson();
    jo.put("type", filterType.key);
    return jo;
  }

  static Filter3 parseFilter(JSONObject jo, Evaluation eval){
    return findByKey(jo.getString("type")).factory.apply(jo, eval);
  }

  private static FilterType2 findByKey(String key){
    // An unknown "type" key throws NoSuchElementException, which aborts parsing of the whole
    // filter set.
    return StreamEx.of(FilterType2.values()).filterBy(f -> f.key, key).findFirst().orElseThrow();
  }

  @NotNull
  public static FilterSet parseFilterSet(@Nullable String filterSpec, Evaluation eval){
    // A null spec yields the shared EMPTY set rather than null.
    if(filterSpec == null)
      return FilterSet.EMPTY;
    JSONObject jo = new JSONObject(filterSpec);
    // "match_all" is required; "filters" is optional and the list stays null when the key is
    // absent, matching FilterSet's nullable list.
    boolean matchAll = jo.getBoolean("match_all");
    List<Filter3> filters = null;
    if(jo.has("filters")){
      JSONArray filterArray = jo.getJSONArray("filters");
      filters = IntStreamEx.range(filterArray.length()).mapToObj(filterArray::getJSONObject).map(j -> FilterType2.parseFilter(j,eval)).toList();
    }
    return new FilterSet(matchAll, filters);
  }

  @Nullable
  public static String toJsonString(@Nullable FilterSet filterSet){
    // Null input gives null output, so a null set and EMPTY serialize differently.
    if(filterSet == null)
      return null;
    JSONObject jo = new JSONObject();
    jo.put("match_all", filterSet.isMatchAll());
    JSONArray filters = null;
    if(filterSet.getFilters() != null){
      filters = StreamEx.of(filterSet.getFilters()).map(FilterType2::toJsonObject).toListAndThen(JSONArray::new);
    }
    jo.put("filters", filters);
    return jo.toString();
  }

  public String getKey() {
    return key;
  }

  public String getHelpText(Evaluation eval){
    String text;
    // ANSWER and ANSWER_DATE have no help text; they are also the two kinds getUserSelectable
    // leaves out.
    switch(this){
      case ANSWER:
      case ANSWER_DATE:
        text = "";
        break;
      case DATE:
        text = DateFilter.getHelpText();
        break;
      case DATE_RELATIVE:
        text = TimeRangeFilter.getHelp();
        break;
      case LANGUAGE:
        text = LanguageFilter2.getHelpText();
        break;
      case RAW_ID:
        text = RawIdFilter.getHelp();
        break;
      case PARTICIPANT:
        text = ParticipantFilter.getHelpText(eval);
        break;
      default:
        text = "";
        break;
    }
    return text;
  }

  public static List<FilterType2> getUserSelectable(){
    return StreamEx.of(FilterType2.values()).without(ANSWER, ANSWER_DATE).toList();
  }
}
