/*
 * Background task that fills an AbstractSettingsPage from its stored JSON before the page is
 * shown.
 */
package SourceFile;

import com.github.openjson.JSONObject;

class LoadSettingsTask extends ActionTask {

    final AbstractSettingsPage page;

    LoadSettingsTask(AbstractSettingsPage settingsPage) {
        page = settingsPage;
    }

    @Override
    public void execute() {
        Evaluation evaluation;
        TextStore loadedSettings;
        evaluation = Application.getDatabase();
        String setJson = page.settingsType.load(evaluation);
        JSONObject settingsValues = new JSONObject(setJson);

        loadedSettings = page.parseSettings(settingsValues);
        // The table is rebuilt from the parsed store first, then the subclass hook runs, then the
        // table is rebuilt again against the database.
        page.table.rebuild(loadedSettings);

        page.onSettingsLoaded(loadedSettings);
        page.table.rebuild(evaluation);
    }

    @Override
    public String getName() {
        return "Lade " + page.isShowErrorDialog();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.INDETERM;
    }
}
