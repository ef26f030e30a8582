/*
 * Gathers the settings of several parameter groups into one list and reads their current values
 * for export. exportValues returns two maps: "dbparams" maps each collected setting's key to its
 * value for the evaluation, and "custom" holds the values of the ExamSetting handlers.
 * getParamValue applies the same read rule to any TextStore.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ParamCollector {
    public HashMap<String, HashMap<String, String>> exportValues(Evaluation projekt) {
        List<Setting2> splist = getAllParams();
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        for (Setting2 param : splist) {
            // Multiple settings export only their first element, index 0. Internationalized ones
            // are read in the default language, and single settings use readValue without an
            // index.
            if (param.isMultiple()) {
                if (param.isInternationalized()) {
                    params.put(param.getKey(), param.readValue(projekt, Language.getDefaultLanguage(), 0));
                } else {
                    params.put(param.getKey(), param.readValue(projekt, 0));
                }
            } else {
                // If two groups use the same key, the one later in getAllParams overwrites the
                // earlier value.
                params.put(param.getKey(), param.readValue(projekt));
            }
        }
        HashMap<String, String> voterParams = customValues();
        result.put("dbparams", params);
        result.put("custom", voterParams);
        return result;
    }

    private HashMap<String, String> customValues() {
        HashMap<String, String> params = new HashMap<>();
        for (ExamSetting setting : ParamEntry.getHandlers()) {
            String value = setting.getValue();
            // Handlers whose value is null are left out, so "custom" can hold fewer entries than
            // there are handlers.
            if (value != null) {
                params.put(setting.getKey(), value);
            }
        }
        return params;
    }

    public static String getParamValue(Setting2 param, TextStore store) {
        if (param.isMultiple()) {
            if (param.isInternationalized()) {
                return param.readValue(store, Language.getDefaultLanguage(), 0);
            }
            return param.readValue(store, 0);
        }
        return param.readValue(store);
    }

    @NotNull
    public static List<Setting2> getAllParams() {
        List<Setting2> splist = new ArrayList<>();
        splist.addAll(Arrays.asList(PaperQuestionnaireSettings.getInstance().getParams()));
        splist.addAll(Arrays.asList(RecoParams.getInstance().getParams()));
        splist.addAll(Arrays.asList(AAClauseParams.getInstance().getParams()));
        splist.addAll(Arrays.asList(ExamLayoutParams.getInstance().getParams()));
        // ExamSettings are added only when the ONLINE_PORTAL feature is allowed.
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            splist.addAll(ExamSettings.getInstance().getParamList());
        }
        splist.addAll(Arrays.asList(PrintParameters.getInstance().getParams()));
        // The exam application contributes only its exportable settings, which excludes the ones
        // removed by getExportableParams.
        splist.addAll(KlausApplicationParams.getInstance().getExportableParams());
        return splist;
    }
}
