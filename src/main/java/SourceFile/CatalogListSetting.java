/*
 * Stores a choice of question catalogs as a JSON array of name patterns and turns it back into
 * catalog objects. setCatalogs writes the exact catalog names; getCatalogs and its aliases read
 * the array through readPatterns and hand it, with the courses, to matchCatalogs. matchCatalogs
 * gathers the courses' catalogs and keeps those whose name equals a plain entry or fits a '*'
 * pattern. An unset value falls back to the single pattern '*', which selects every catalog of the
 * given courses.
 */
package SourceFile;

import com.github.openjson.JSONArray;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CatalogListSetting extends Setting2 {
    /**
     * An unset value selects all catalogs.
     */
    public CatalogListSetting(@NonNls String name, String key) {
        // The default provider yields the JSON text of allPatterns, ["*"], and the usage text
        // comes from describeCatalogs; the lambda reads the static field only when it is called.
        super(name, key, null, (evaluation, language) -> allPatternsJson, ParamType.CATALOG_FILTER, null, CatalogListSetting::describeCatalogs, null, false, false, false, false);
    }

    public void setCatalogs(TextStore params, @NotNull List<FragenkatalogQuestionCatalog> catalogs) {
        List<String> filenames = StreamEx.of(catalogs).map(FragenkatalogQuestionCatalog::getName7).toList();
        // Names are written in list order, e.g. ["Algebra","Geometry"]; an empty list writes [],
        // which is a stored value and not the unset one.
        writeValue(params, new JSONArray(filenames).toString());
    }

    @NotNull
    public List<FragenkatalogQuestionCatalog> getCatalogs(List<Course> courses, TextStore params) {
        final List<String> s = readPatterns(params);
        return matchCatalogs(courses, s);
    }

    /**
     * Same as {@link #setCatalogs(TextStore, List)}.
     */
    public void setValue(TextStore params, @NotNull List<FragenkatalogQuestionCatalog> catalogs) {
        setCatalogs(params, catalogs);
    }

    /**
     * Same as {@link #getCatalogs(List, TextStore)}: the catalogs that the stored patterns select.
     */
    @NotNull
    public List<FragenkatalogQuestionCatalog> filtersFor(List<Course> courses, TextStore params) {
        return getCatalogs(courses, params);
    }

    /**
     * Same as {@link #getCatalogs(List, TextStore)}.
     */
    @NotNull
    public List<FragenkatalogQuestionCatalog> resolve(List<Course> courses, TextStore params) {
        return getCatalogs(courses, params);
    }

    @NotNull
    public List<String> readPatterns(TextStore params) {
        final String value = readValue(params);
        // An empty value, as judged by Stuff.isEmpty, yields the shared immutable ["*"] list; any
        // other text must parse as a JSON array, or the JSONArray constructor throws.
        if (Stuff.isEmpty(value)) return allPatterns;
        final JSONArray jsonArray = new JSONArray(value);
        return JsonArrayUtils.toStringList(jsonArray);
    }

    private static String describeCatalogs(Evaluation evaluation) {
        return "Ein JSON-Array von Strings. Hiermit werden die einzubeziehenden Fragenkataloge ausgewählt. Es wird über den internen Namen der Kataloge geprüft. Ein * steht für beliebig viele Zeichen. Wenn dieser Parameter nicht gesetzt ist, werden alle Kataloge genutzt, die der " + Course.getTermName(evaluation) + " zugeordnet sind.";
    }

    private static final List<String> allPatterns = List.of("*");
    private static final String allPatternsJson = new JSONArray(allPatterns).toString();

    public static List<FragenkatalogQuestionCatalog> matchCatalogs(@Nullable List<Course> courses, List<String> s) {
        // Null courses or an empty pattern list select nothing, while a null pattern list selects
        // every catalog below.
        if (courses == null || (s != null && s.isEmpty())) return new ArrayList<>();
        // distinct drops a catalog shared by several courses, so each appears once.
        List<FragenkatalogQuestionCatalog> allCatalogs = StreamEx.of(courses).map(Course::getAllGroups).flatMap(Collection::stream).distinct().toList();
        if (s == null || s.contains("*")) return allCatalogs;
        List<FragenkatalogQuestionCatalog> myCatalogs = new ArrayList<>();
        // The result is ordered by pattern first and catalog second, and the contains checks stop
        // a catalog matched by two patterns from being added twice; patterns ["Math*","Bio"] over
        // catalogs Math1, Bio, Math2 give Math1, Math2, Bio.
        for (String pattern : s) {
            for (FragenkatalogQuestionCatalog catalog : allCatalogs) {
                String name = catalog.getName7();
                // A wildcard pattern adds every catalog it matches; a plain name adds the first
                // catalog of that name, since the break ends the inner loop.
                if (pattern.contains("*")) {
                    if (name.matches(resolveOption(pattern))) {
                        if (!myCatalogs.contains(catalog)) myCatalogs.add(catalog);
                    }
                } else {
                    if (pattern.equals(name)) {
                        if (!myCatalogs.contains(catalog)) myCatalogs.add(catalog);
                        break; //innerste Schleife ueber catalog unterbrechen
                    }
                }
            }
        }
        return myCatalogs;
    }

    @NotNull
    private static String resolveOption(@NotNull String pattern) {
        // Splits on '*' while keeping empty pieces, quotes each literal piece and joins the pieces
        // with '.*'. So '*x*' becomes '.*' + quoted 'x' + '.*', and because String.matches needs
        // the whole name to fit, 'Math*' accepts 'Math1' but not 'AMath1'.
        return StreamEx.split(pattern, '*', false).map(s -> s.isEmpty() ? "" : Pattern.quote(s)).joining(".*");
    }

}
