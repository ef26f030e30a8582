/*
 * Applies a list of imported parameter entries to the running application, then clears cached
 * data. configure must be called before execute, because execute reads the entries, title and file
 * it stores. Database entries are written through each definition from ParamCollector whose key
 * matches. Custom entries go to each handler with the same storage key. When a title is set and an
 * entry carries the logo key, the file and title are also passed to the normal questionnaire
 * section.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportParamsTask extends ActionTask {

    private List<ParamEntry> params;
    private File file;
    private String title;

    public void configure(List<ParamEntry> params, String title, File file) {
        this.params = params;
        this.title = title;
        this.file = file;
    }

    @Override
    public void execute() {
        for (ParamEntry param : params) {
            switch (param.getSource()) {
                case DB_PARAM -> {
                    // The column index stays 0, and the map holds one value, under the default
                    // language only.
                    int col = 0;
                    Map<Language, String> value = new HashMap<>();
                    value.put(Language.getDefaultLanguage(), param.getValue());
                    // No loop stops early, so every definition with an equal key receives the
                    // value; if none matches, the entry is skipped without error.
                    for (Setting2 definition : ParamCollector.getAllParams()) {
                        if (param.getKey().equals(definition.getKey()))
                            definition.setStringValues(
                                KlausApplication.getDatabase(), col, value
                            );
                    }
                }
                case CUSTOM -> {
                    for (ExamSetting handler : ParamEntry.getHandlers()) {
                        if (handler.getStorageKey().equals(param.getKey()))
                            handler.setValue(param.getValue());
                    }
                }
            }
        }
        if (shouldExport(params)) {
            PaperSettings2 report = KlausApplication.getDatabase().getSection(QuestionnaireKind.NORMAL);
            report.close();
            report.setBackLogoWithMode(Language.getDefaultLanguage(), file, title, "", false);
            report.isClosed();
        }
        // Runs after every execution, whether or not anything was exported; the scores and the
        // grading key are read again under the imported settings.
        ClearableRegistry.clearAll();
        ScoreCache.clearCache();
    }

    /**
     * An empty title returns false before the entries are scanned; with a title, the result is
     * true only if some entry has the logo key.
     */
    private boolean shouldExport(List<ParamEntry> params) {
        if (Stuff.isEmpty(title)) return false;
        for (ParamEntry param : params) {
            if (param.getKey().equals(FontDefaults.LOGO.getKey())) return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return Messages.getString("examparams.export.ti");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
