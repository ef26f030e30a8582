/*
 * Extends the area editor with a server key field and the Proctorio key and secret fields. `init`
 * creates the fields, and `buildContent` then places them after the base content, so `init` must
 * run first. `initComponents` fills in a random 8-character key and clears the Proctorio fields.
 * `applyFields` writes the values into the area, and `loadArea` reads them back.
 * `getExtraErrorMessage` adds the server key check to the validation.
 */
package SourceFile;

import javax.swing.JPanel;

/**
 * Erweiterung des Area-Editors um einen Server-Schlüssel und die Proctorio-Schlüssel.
 */
public class ApiKeyAreaEditor extends AreaEditor {
    private GenericTextField apiKeyField;
    private ProctorioKeyHandler proctorioHandler;

    @Override
    public void init() {
        super.init();
        apiKeyField = GuiFactory.createSizedField(30);
        proctorioHandler = new ProctorioKeyHandler();
    }

    @Override
    protected void buildContent(JPanel panel) {
        super.buildContent(panel);
        panel.add(GuiFactory.createLabel2("Server-Schlüssel"));
        panel.add(apiKeyField);

        // The panel must be a `ScrollablePanel`, because the handler adds its label and field
        // pairs to it, so any other panel type fails with a `ClassCastException`.
        proctorioHandler.init((ScrollablePanel)panel);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        apiKeyField.setText(RandomUtil.randomString(8));
        proctorioHandler.reset();
    }

    @Override
    public void applyFields(Area2 currentArea, Area2 newArea) {
        super.applyFields(currentArea, newArea);

        // The key is written into `currentArea`, while `newArea` is only passed on to the base
        // editor.
        currentArea.setAttribute(SettingKey.KLOPS_API_KEY, apiKeyField.getText());

        proctorioHandler.process(currentArea);
    }

    @Override
    public void loadArea(Area2 area) {
        super.loadArea(area);
        setEnabledFlag(false);
        apiKeyField.setText(area.getAttribute(SettingKey.KLOPS_API_KEY));

        proctorioHandler.loadFromArea(area);

        setEnabledFlag(true);
    }

    @Override
    protected String getExtraErrorMessage(Area2 area) {
        return ArchiveModel.validateServerKey(apiKeyField.getText(), area);
    }

    @Override
    public void applyValue(Area2 value) {
        loadArea(value);
    }
}
