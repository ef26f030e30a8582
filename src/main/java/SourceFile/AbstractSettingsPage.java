/*
 * Base view for a page that edits one settings group, stored as JSON, in a ParamSetEditor table.
 * The constructor builds the table from the given parameters minus any excluded ones. Before the
 * page is shown, the LoadSettingsTask returned by getPreTask loads the stored JSON into the table.
 * reload writes the table into new JSON and saves it under the same settings type.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractSettingsPage extends AbstractView {

    final StringSetting2 settingsType;

    final ParamSetEditor table;

    /**
     * SettingsPageContext reads table for its language, and table is assigned only at the end of
     * the constructor, so the context is usable only once construction has finished.
     */
    protected final ProjectContext context = new SettingsPageContext(this);

    protected PanelLayoutHost createTableConfig() {
        return null;
    }

    protected StateChangeListener createRowFormat() {
        return null;
    }

    protected void onSettingsLoaded(TextStore loadedSettings) {

    }


    public AbstractSettingsPage(final StringSetting2 settingsType, final List<Setting2> params) {
        super();
        this.settingsType = settingsType;
        List<Setting2> paramList = params;
        // The parameter list is copied before removal so the caller's list stays untouched; a null
        // or empty exclusion list leaves params as given.
        final List<Setting2> excludedItems = getExcludedItems();
        if(excludedItems != null && !excludedItems.isEmpty()) {
            paramList = new ArrayList<>(params);
            paramList.removeAll(excludedItems);
        }

        table = new ParamSetEditor(paramList, createTableConfig(), createRowFormat(), null);
    }

    /**
     * Parameterwerte, die nicht angezeigt werden sollen
     * <p>
     * Kann null zurückgeben.
     *
     * @return Liste von Parametern
     */
    @Nullable
    protected List<Setting2> getExcludedItems() {
        return null;
    }

    @Override
    public String getViewClassName() {
        // Appending the settings key keeps view names distinct when one subclass serves several
        // settings types.
        return getClass().getSimpleName() + settingsType.getKey();
    }

    @Override
    protected String isShowErrorDialog() {
        return settingsType.getTitle();
    }

    @Override
    protected JComponent createContent() {
        return ComponentFactory.createScrollPane(table.createPanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    protected MigLayout createLayout() {
        // Zero insets and gaps let the scroll pane from createContent fill the whole view.
        return new MigLayout(new LC().fill().insetsAll("0").gridGap("0","0"));
    }

    @Override
    public String getFinishError() {
        return settingsType.getTitle();
    }

    @Override
    public String getTitleKey() {
        return settingsType.getTitle();
    }

    @Override
    public String getIconName() {
        return "specifications";
    }

    @Override
    public String getAction() {
        return settingsType.getTitle();
    }

    @Override
    public void refresh() {}

    @Override
    public ActionTask getPreTask() {
        return new LoadSettingsTask(this);
    }

    /**
     * Shared by LoadSettingsTask and reload, so reading and writing both go through the same kind
     * of store on the current database and its storage root.
     */
    TextStore parseSettings(JSONObject settingsValues) {
        Evaluation evaluation = Application.getDatabase();
        return new MultiLanguageJsonStore(
                settingsValues, evaluation, evaluation.getStorageRoot());
    }

    protected void setSettings(TextStore loadedSettings) {
        table.saveTo(loadedSettings);
    }

    @Override
    public void reload() {
        Evaluation evaluation = Application.getDatabase();
        JSONObject settingsValues = new JSONObject();
        // Starts from an empty JSON object rather than the loaded one, and that object is
        // serialized only after setSettings has run on the store wrapping it.
        setSettings(parseSettings(settingsValues));

        settingsType.save(evaluation, settingsValues.toString());
    }
}
