/*
 * Settings group of four string settings whose values are JSON snapshots of export and evaluation
 * column setups. Each lambda receives params and a language, builds its data from params,
 * serialises it with JsonParamStore.toJson and returns the JSON text. getParams hands out the
 * shared array of all four.
 */
package SourceFile;

import java.util.List;

public class PortalAccountSettings extends ParamGroup2 {

    /**
     * Builds a ProjectContext from params and asks the raw data exporter for its columns, starting
     * from NONE_SELECTION.
     */
    public static final StringSetting2 rawDataSetting = new StringSetting2("paCfgRawData", "Einstellungen Rohdaten", //$NON-NLS-1$ //$NON-NLS-2$
            ( params, language ) -> JsonParamStore.toJson(RawDataExporter.getInstance().getColumns(ProjectContext.create(params),RawDataExporter.NONE_SELECTION), params, language).toString());
    
    /**
     * Unlike the other three, needs no ProjectContext: the detail evaluation settings are
     * collected straight from params.
     */
    public static final StringSetting2 detailResultsSetting = new StringSetting2("paCfgDetailResults", "Einstellungen Detailauswertung", //$NON-NLS-1$ //$NON-NLS-2$
            ( params, language ) -> JsonParamStore.toJson(DetailEvaluationSettings.getInstance().collectSettings(params), params, language).toString());
    
    /**
     * Same shape as the raw data setting, but the columns come from the distillation exporter.
     */
    public static final StringSetting2 destilleSetting = new StringSetting2("paCfgDestille", "Einstellungen Daten-Destille-Datei", //$NON-NLS-1$ //$NON-NLS-2$
            ( params, language ) -> JsonParamStore.toJson(DestilleDataExporter.getInstance().getColumns(ProjectContext.create(params),RawDataExporter.NONE_SELECTION), params, language).toString());
    
    /**
     * Starts from an empty default column list, unlike the raw data and distillation settings,
     * which start from RawDataExporter.NONE_SELECTION.
     */
    public static final StringSetting2 detailSummarySetting = new StringSetting2("paCfgDetailSummary", "Einstellungen Gesamtauswertung", //$NON-NLS-1$ //$NON-NLS-2$
            ( params, language ) -> JsonParamStore.toJson(OverallEvaluationExporter.getInstance().getColumns(ProjectContext.create(params),List.of()), params, language).toString());

    
    
    /**
     * getParams returns this array itself, so callers see the settings in this order.
     */
    private static final Setting2[] SETTINGS = {rawDataSetting, detailResultsSetting, destilleSetting, detailSummarySetting};
    private final static PortalAccountSettings INSTANCE = new PortalAccountSettings();

    
    private PortalAccountSettings() {
    }

    @Override
    public Setting2[] getParams() {
        return SETTINGS;
    }

    @Override
    public String getDescription() {
        return "Einstellungen f\u00fcr Portal-Konten-Dokumente"; //$NON-NLS-1$
    }

    @Override
    public String shortTitle() {
        return "Portal-Konto"; //$NON-NLS-1$
    }

   
}
