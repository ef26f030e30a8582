package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Data record class to represent a non-edittable setting entry for detail display purposes or
 * for multi edit batch changes. Multiple sources may be displayed - simple (compatible) db settings
 * and custom handlers like the page break setting.</p>
 */
public class ParamEntry implements Comparable {
    /**
     * Built lazily by getHandlers and shared by all instances; not synchronized.
     */
    private static List<ExamSetting> handlers;
    private String key;
    private String name;
    private String value;
    private String display;
    private ParamSource source;

    public ParamEntry(String name, String key, String value, String display, ParamSource source) {
        super();
        this.name = name;
        this.key = key;
        this.value = value;
        this.display = display;
        this.source = source;
    }

    /////////////////////////////////////////////////////////////////////////////
    // STATIC HELPERS

    /**
     * Instantiate an object for every known parameter that has a value in the given maps
     *
     * @param params  values of database parameters by key
     * @param pending values of custom settings by key
     * @return the parameter entries, pending changes first, then sorted by name
     */
    public static List<ParamEntry> collect(HashMap<String, String> params, HashMap<String, String> pending) {
        List<ParamEntry> result = new ArrayList<>();
        // Only definitions whose key appears in params become entries; the groups are listed in a
        // fixed order but the final sort replaces it.
        Setting2[][] definitions = {
            {FontDefaults.EXAM_TITLE, FontDefaults.EXAM_SUBTITLE, FontDefaults.INSTITUTION, FontDefaults.DEPARTMENT, FontDefaults.EXAMINER, FontDefaults.EXAM_DATE, FontDefaults.EXAM_TIME, FontDefaults.EXAM_DURATION, FontDefaults.EXAM_ROOM, FontDefaults.LOGO, FontDefaults.FOOTER, FontDefaults.COPYRIGHT},
            RecoParams.visibleParams, ExamLayoutParams.visibleParams, PrintParameters.getInstance().getParams(),
            AAClauseParams.getInstance().getParams()
        };
        for (Setting2[] definitionList : definitions) {
            for (Setting2 definition : definitionList) {
                addDefinition(definition, params, result);
            }
        }
        // Exam-specific visible settings are offered only in Klaus mode.
        if (Initializer.isKlaus()) {
            for (Setting2 param : ExamSettings.getInstance().getVisibleSettings()) addDefinition(param, params, result);
        }
        for (Setting2 param : KlausApplicationParams.getInstance().getExportableParams()) addDefinition(param, params, result);
        for (ExamSetting handler : getHandlers()) addHandler(handler, pending, result);
        // Pending entries first (reverse order puts true before false), then by loose name
        // comparison. isPending is evaluated per comparison and reads current values each time.
        result.sort(Comparator.comparing(ParamEntry::isPending, Comparator.reverseOrder()).thenComparing(ParamEntry::compareByName));
        return result;
    }

    public static List<ExamSetting> getHandlers() {
        if (handlers == null) {
            handlers = new ArrayList<>();
            handlers.add(new MinMatrikelDigitsSetting());
            handlers.add(new MaxMatrikelDigitsSetting());
            handlers.add(new MatrikelDigitsOrderSetting());
            handlers.add(new MatrikelInstructionSetting());
            handlers.add(new MatrikelInstructionAlignmentSetting());
            handlers.add(new MatrikelHeadingSetting());
            handlers.add(new PageBreakParam());
            handlers.add(new SingleSelectParam());
            handlers.add(new MultiSelectParam());
            handlers.add(new ParticipantsParam());
            handlers.add(new KlausurLookSetting());
            handlers.add(new McPaperLayoutSetting());
            handlers.add(new McKprimLayoutSetting());
            handlers.add(new FreetextAnswerFieldSizeSetting());
            handlers.add(new FreetextMarkingPlacementSetting());
            handlers.add(new FreetextPaperQuestPlacementSetting());
            handlers.add(new DuplexModeSetting());
        }
        return handlers;
    }

    private static void addDefinition(Setting2 definition, HashMap<String, String> settings, List<ParamEntry> entries) {
        final String key = definition.getKey();
        if (settings.containsKey(key)) {
            String name = definition.getName();
            String value = settings.get(key);
            String display = formatValue(definition, value);
            entries.add(new ParamEntry(name, key, value, display, ParamSource.DB_PARAM));
        }
    }

    /**
     * Special definitions are formatted as a logo. Enum settings use the option's display name;
     * others use the group format, with null shown as "".
     */
    private static String formatValue(Setting2 definition, String value) {
        if (definition.isSpecial()) return formatLogo(value);
        final Object display;
        if (definition instanceof EnumSetting2 es) {
            Identifiable option = (Identifiable) es.resolveOption(value);
            display = option.getDisplayName();
        } else {
            Object groupValue = definition.getGroup().format(value);
            display = groupValue == null ? "" : groupValue;
        }
        return display == null ? "" : String.valueOf(display);
    }

    private static String formatLogo(String value) {
        if (Stuff.isEmpty(value)) return Messages.getString("examparams.import.logo.unset");
        String[] detail = value.split(",");
        // Exactly two comma-separated parts give the detailed text, e.g. "a, b" passes "a" and
        // "b"; any other count gives the simple text.
        if (detail.length == 2) return Messages.getString("examparams.import.logo.set", detail[0].trim(), detail[1].trim());
        return Messages.getString("examparams.import.logo.set.simple");
    }

    /////////////////////////////////////////////////////////////////////////////
    // GETTER

    public boolean isChanged() {
        // Database entries compare against the current database value, except special ones, which
        // count as changed whenever a value is given. An unknown key is never changed.
        if (source == ParamSource.DB_PARAM) {
            for (Setting2 definition : ParamCollector.getAllParams()) {
                if (key.equals(definition.getKey())) {
                    if (definition.isSpecial()) {
                        return !Stuff.isEmpty(value);
                    } else {
                        return !Objects.equals(value, ParamCollector.getParamValue(definition, Application.getDatabase()));
                    }
                }
            }
            return false;
        } else {
            // Custom entries compare against the handler's current value; a key with no handler is
            // never changed.
            for (ExamSetting handler : getHandlers()) {
                if (handler.getStorageKey().equals(key)) {
                    return !Objects.equals(value, handler.getValue());
                }
            }
            return false;
        }
    }

    /**
     * communicate an error value in case the setting handler denies the setting
     *
     * @return a human readable description of the mismatch or null, if there is no issue to report
     */
    public String getCustomError() {
        // Only custom entries can carry a warning; database entries always return null here.
        if (source == ParamSource.CUSTOM) {
            for (ExamSetting handler : getHandlers()) {
                if (handler.getStorageKey().equals(key))
                    return handler.getWarning();
            }
        }
        return null;
    }

    /**
     * indicate a change that can be applied
     *
     * @return whether the value differs from the current one and no handler denies the change
     */
    public boolean isPending() {
        return isChanged() && getCustomError() == null;
    }

    public String getDisplayText() {
        // Shows the current value, not the entry's stored value.
        if (source == ParamSource.DB_PARAM) {
            for (Setting2 definition : ParamCollector.getAllParams()) {
                if (key.equals(definition.getKey())) {
                    return formatValue(definition, ParamCollector.getParamValue(definition, Application.getDatabase()));
                }
            }
            return "";
        } else {
            for (ExamSetting handler : getHandlers()) {
                if (handler.getStorageKey().equals(key)) {
                    String value = handler.getValue();
                    // A null current value displays as "" without calling the handler.
                    return value == null ? "" : handler.getDisplayValue(value);
                }
            }
            return "";
        }
    }

    private static void addHandler(ExamSetting examSetting, HashMap<String, String> settings, List<ParamEntry> entries) {
        if (settings.containsKey(examSetting.getStorageKey())) {
            String value = settings.get(examSetting.getStorageKey());
            entries.add(new ParamEntry(examSetting.getLabel(), examSetting.getStorageKey(), value, examSetting.getDisplayValue(value), ParamSource.CUSTOM));
        }
    }

    /**
     * determine the value that all questions of the group share
     *
     * @param group    question records for which to aggregate the shared setting
     * @param resolver resolve the value of a question
     * @return a value that all questions have assigned to them, or null if a question has none, the values differ or the group is empty
     */
    static String commonValue(List<Frage> group, Function<Frage, String> resolver) {
        // For example "a","a" gives "a"; "a","b" gives null; any null candidate stops at once with
        // null.
        String value = null;
        for (Frage q : group) {
            String candidate = resolver.apply(q);
            if (candidate == null) return null;
            if (value == null) value = candidate;
            else if (!value.equals(candidate)) return null;
        }
        return value;
    }

    @Override
    public int compareTo(@NotNull Object compared) {
        // Throws ClassCastException when compared with anything other than a ParamEntry.
        return compareByName((ParamEntry) compared);
    }

    public int compareByName(@NotNull ParamEntry compared) {
        return Messages.compareLoosely(getName(), compared.getName());
    }

    @Override
    public String toString() {
        return getName() + " : " + getDisplay();
    }

    @NonNls
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    public ParamSource getSource() {
        return source;
    }

    public String getName() {
        return name;
    }
}
