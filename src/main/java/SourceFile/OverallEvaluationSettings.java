/*
 * Defines the settings group for the overall evaluation, with six static settings keyed under
 * "export_sumdetail_result:", including a catalog filter. collectSettings combines them with the
 * parameters of WideDetailSettings and EvalMode, passes each through isApplicable and orders the
 * result by name prefix. The singleton instance is package-private and read directly by
 * OverallEvaluationExporter.getColumns.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.util.streamex.StreamEx;

public class OverallEvaluationSettings extends ParamGroup2 {
    public static final FileSetting outputDirectory = new FileSetting("export_sumdetail_result:output_directory", "Ausgabe: Zielverzeichnis", null, null);
    public static final CatalogListSetting catalogFilter = new CatalogListSetting("export_sumdetail_result:catalog_filter", "Daten: Katalogfilter");
    public static final YesNoSetting2 includePending = new YesNoSetting2("export_sumdetail_result:include_pending", "Daten: Unvollständige Onlinebewertungen in die Auswertung einbeziehen", true);
    public static final YesNoSetting2 originalData = new YesNoSetting2("export_sumdetail_result:original_data", "Daten: Nur Originaldaten", false, "Gibt an, ob nur Originaldaten oder plausibilisierte Daten verwendet werden sollen.");
    public static final VoteCountFilterSetting voteFilters = new VoteCountFilterSetting("export_sumdetail_result:vote_filters", "Daten: Filterung");
    public static final EnumSetting2<ResultFormat> outputFormat = new EnumSetting2<>("export_sumdetail_result:output_format", "Ausgabe: Ausgabeformat", ResultFormat.PDF, Arrays.stream(ResultFormat.values()).filter(format -> !ResultFormat.MERGEABLE.contains(format)).toList(), ResultFormat.class, x -> null);
    /**
     * Declared after the settings it lists, since static fields are initialised in textual order
     * and an earlier array would hold nulls.
     */
    private static final Setting2[] settings = new Setting2[]{outputDirectory, outputFormat, catalogFilter, includePending, originalData, voteFilters};

    private OverallEvaluationSettings() {
    }

    @Override
    public Setting2[] getParams() {
        return settings;
    }

    public List<Setting2> collectSettings(Evaluation evaluation) {
        /* Gesamtliste zusammenstellen */
        StreamEx<Setting2> spec = StreamEx.of(WideDetailSettings.getInstance().getParams());
        StreamEx<Setting2> profile = StreamEx.of(EvalMode.getInstance().getParams());
        List<Setting2> paras = StreamEx.of(getParams()).
                append(spec).append(profile).remove(p -> isApplicable(evaluation, p)).toList();

        /* anordnen */
        List<String> groups = new ArrayList<>();
        // First pass records each name prefix once in order of first appearance; the nested second
        // pass then lists all settings of one prefix before the next, e.g. prefixes x, y, x become
        // x, x, y.
        for (Setting2 p : paras) {
            if (!groups.contains(p.getNamePrefix()))
                groups.add(p.getNamePrefix());
        }
        List<Setting2> result = new ArrayList<>(paras.size());
        for (String g : groups) {
            for (Setting2 p : paras) {
                if (p.getNamePrefix().equals(g))
                    result.add(p);
            }
        }

        // The original-data setting is withheld unless the PLAUSI feature is allowed.
        if (!Initializer.isFeatureAllowed(Feature.PLAUSI))
            result.remove(originalData);

        return result;
    }


    private boolean isApplicable(Evaluation evaluation, Setting2 param) {
        // A BINARY group makes the setting applicable whatever the evaluation; otherwise its own
        // condition decides.
        if (param.getGroup().getKind() == ParamKind.BINARY)
            return true;
        return param.matchesCondition(evaluation);
    }

    @Override
    public String getDescription() {
        return "Einstellungen Gesamtauswertung";
    }

    @Override
    public String shortTitle() {
        return "Gesamtauswertung";
    }

    /* Singleton-Pattern */
    static final OverallEvaluationSettings instance = new OverallEvaluationSettings();
}
