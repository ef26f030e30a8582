/*
 * Defines the singleton settings group for the detail evaluation, with five static settings whose
 * keys start with "download_details:". getParams returns them as a fixed array. collectSettings
 * appends the parameters of LecturerDetailReport and EvalMode and passes each through
 * isApplicable. It then regroups the list by name prefix and drops the original-data switch unless
 * the PLAUSI feature is allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.util.streamex.StreamEx;

public class DetailEvaluationSettings extends ParamGroup2 {
    public static final FileSetting outputDirectory = new FileSetting("download_details:output_directory", "Ausgabe: Zielverzeichnis", null, null);
    public static final YesNoSetting2 includePending = new YesNoSetting2("download_details:include_pending", "Daten: Unvollständige Onlinebewertungen in die Auswertung einbeziehen", true);
    public static final YesNoSetting2 originalData = new YesNoSetting2("download_details:original_data", "Daten: Nur Originaldaten", false, "Gibt an, ob nur Originaldaten oder plausibilisierte Daten verwendet werden sollen.");
    public static final VoteCountFilterSetting voteFilters = new VoteCountFilterSetting("download_details:vote_filters", "Daten: Filterung");
    /**
     * Defaults to PDF; the selectable values are every ResultFormat except those listed in
     * ResultFormat.MERGEABLE.
     */
    public static final EnumSetting2<ResultFormat> outputFormat = new EnumSetting2<>("download_details:output_format", "Ausgabe: Ausgabeformat", ResultFormat.PDF, Arrays.stream(ResultFormat.values()).filter(format -> !ResultFormat.MERGEABLE.contains(format)).toList(), ResultFormat.class, x -> null);

    private DetailEvaluationSettings() {
        super();
    }

    /**
     * Must stay below the five setting fields: static initialisers run top to bottom, so declaring
     * the array earlier would fill it with nulls.
     */
    private static final Setting2[] settings =
            new Setting2[]{outputDirectory, outputFormat, includePending, originalData, voteFilters};

    @Override
    public Setting2[] getParams() {
        return settings;
    }

    public List<Setting2> collectSettings(Evaluation evaluation) {
        /* Gesamtliste zusammenstellen */
        StreamEx<Setting2> spec = StreamEx.of(LecturerDetailReport.getInstance().getParams());
        StreamEx<Setting2> profile = StreamEx.of(EvalMode.getInstance().getParams());
        List<Setting2> paras = StreamEx.of(getParams()).
                append(spec).append(profile).remove(p -> isApplicable(evaluation, p)).toList();

        /* anordnen */
        List<String> groups = new ArrayList<>();
        // Collects each distinct name prefix once, in order of first appearance, so the groups
        // keep the order of the combined list.
        for (Setting2 p : paras) {
            if (!groups.contains(p.getNamePrefix()))
                groups.add(p.getNamePrefix());
        }
        List<Setting2> result = new ArrayList<>(paras.size());
        // Emits every setting of each prefix in turn, keeping their relative order; e.g. settings
        // with prefixes a, b, a come out as both a settings, then the b setting.
        for (String g : groups) {
            for (Setting2 p : paras) {
                if (p.getNamePrefix().equals(g))
                    result.add(p);
            }
        }

        // Without the PLAUSI feature, the choice between original and plausibility-checked data is
        // not offered.
        if (!Initializer.isFeatureAllowed(Feature.PLAUSI))
            result.remove(originalData);

        return result;
    }

    private boolean isApplicable(Evaluation evaluation, Setting2 param) {
        // Settings whose group is of kind BINARY count as applicable for any evaluation; all
        // others defer to matchesCondition.
        if (param.getGroup().getKind() == ParamKind.BINARY)
            return true;
        return param.matchesCondition(evaluation);
    }

    @Override
    public String getDescription() {
        return "Einstellungen Detailauswertung";
    }

    @Override
    public String shortTitle() {
        return "Detailauswertung";
    }


    /* Singleton-Pattern */
    private static final DetailEvaluationSettings instance = new DetailEvaluationSettings();

    public static DetailEvaluationSettings getInstance() {
        return instance;
    }
}
