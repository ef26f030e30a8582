/*
 * Collects the Proctorio key and secret in two fields 80 columns wide. The constructor passes on
 * whether the Proctorio feature is allowed. The fields are added to the panel as label and field
 * pairs, cleared on reset, and copied to and from the area's `PROCTORIO_KEY` and
 * `PROCTORIO_SECRET` attributes.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * Eingabe von Schlüssel und Secret für Proctorio.
 */
class ProctorioKeyHandler extends FlaggedHandler {
    private GenericTextField keyField;
    private GenericTextField secretField;

    public ProctorioKeyHandler() {
        super(Initializer.isFeatureAllowed(Feature.PROCTORIO));
    }

    @Override
    protected void beforeInit() {
        keyField = GuiFactory.createSizedField(80);
        secretField = GuiFactory.createSizedField(80);
    }

    @Override
    protected void onInit(ScrollablePanel panel) {
        panel.add(GuiFactory.createLabel2(SettingKey.PROCTORIO_KEY.getLabel()));
        panel.add(keyField);
        panel.add(GuiFactory.createLabel2(SettingKey.PROCTORIO_SECRET.getLabel()));
        panel.add(secretField);
    }

    @Override
    protected void onReset() {
        keyField.setText(null);
        secretField.setText(null);
    }

    /**
     * Called directly by `ApiKeyAreaEditor.loadArea`. The fields are null until `beforeInit` has
     * run, so this must not be called before then.
     */
    protected void loadFromArea(Area2 area) {
        keyField.setText(area.getAttribute(SettingKey.PROCTORIO_KEY));
        secretField.setText(area.getAttribute(SettingKey.PROCTORIO_SECRET));
    }

    protected void saveToArea(Area2 area) {
        area.setAttribute(SettingKey.PROCTORIO_KEY, keyField.getText());
        area.setAttribute(SettingKey.PROCTORIO_SECRET, secretField.getText());
    }

    @Override
    protected void onProcess(Object target) {
        // The target must be an `Area2`, or the cast throws `ClassCastException`. The same holds
        // for the source in `onHandle`.
        saveToArea((Area2) target);
    }

    @Override
    protected void onHandle(Object source) {
        loadFromArea((Area2) source);
    }
}
