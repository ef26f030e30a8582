/*
 * Settings block for a logo image, made of a preview chooser, a size slider tied to the chooser's
 * preview panel, and a remove button. load binds the chooser to the PaperSettings2 store for the
 * default language and, if a logo resource exists, sets the slider from the stored ratio. save
 * writes the slider values into that resource and passes its file and content to Config. The
 * remove button and the chooser's change callback keep the slider and the button in step with
 * whether a logo is present.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class LogoPanel extends Setting {
    private static final Logger logger = Logger.getLogger(LogoPanel.class.getName());

    private final IconButton removeLogoButton;

    private PaperSettingsPanel logoChooser;

    private ImageSizeSlider sizeSlider;

    private PaperSettings2 settingsStore;

    LogoPanel(PaperSettings2 settingsStore) {
        this.settingsStore = settingsStore;
        this.removeLogoButton = GuiFactory.createButton( Messages.getString("klologo.removelogo"));
        // The listener reads logoChooser and sizeSlider only when clicked, so it can be registered
        // before those fields are assigned below.
        removeLogoButton.addActionListener((e) -> {
            if (this.settingsStore == null) {
                return;
            }
            // After the logo is cleared, the preview, slider and button are reset and disabled
            // together, so none of them is left enabled without a logo.
            this.settingsStore.clearBackLogo(Language.getDefaultLanguage(), false);
            this.logoChooser.clear();
            this.sizeSlider.update();
            this.sizeSlider.setSliderEnabled(false);
            this.removeLogoButton.setEnabled(false);
        });
        this.logoChooser = new PaperSettingsPanel();
        this.sizeSlider = new ImageSizeSlider(this.logoChooser.getPreviewPanel(), 20.0D, 80.0D, 5.0D, 40.0D);
        // Picking an image refreshes the slider against the new preview and makes the remove
        // button usable again.
        this.logoChooser.setOnChange(() -> {
            this.sizeSlider.update();
            this.removeLogoButton.setEnabled(true);
        });
    }

    private void saveLogo(LocalizedResourceStore store) {
        // The stored text is the slider's current value and its derived value joined by a comma,
        // written under the canonical language.
        String value = this.sizeSlider.getCurrentValue() + "," + this.sizeSlider.getDerivedValue();
        store.saveText(Language.CANONICAL_LANGUAGE, value);
        store.isClosed();
    }

    @Override
    public void addTo(JPanel panel) {
        panel.add(GuiFactory.createLabel2(Messages.getString("klologo.la")), new CC().spanX());
        panel.add(this.logoChooser.getPreviewPanel());
        this.sizeSlider.buildPanel(panel, 1);
        panel.add(this.logoChooser.getButtonPanel(), new CC().spanX(2).split(2));
        panel.add(this.removeLogoButton);
    }

    @Override
    public void load() {
        this.logoChooser.initialize(this.settingsStore, Language.getDefaultLanguage());
        if (this.logoChooser.loadStore() != null) {
            // The stored ratio is scaled by ten and rounded, for example ratio 4.25 gives
            // Math.round(42.5) = 43.
            this.sizeSlider.setCurrentValue(Math.round(this.logoChooser.getRatio(Language.CANONICAL_LANGUAGE) * 10.0D));
            this.sizeSlider.update();
        }
    }

    @Override
    public void save() {
        LocalizedResourceStore store = this.logoChooser.loadStore();
        // With no logo chosen, save writes neither the slider values nor Config.
        if (store == null) {
            return;
        }
        try {
            saveLogo(store);
            Config.setValue("klaus.paper.logo", store.getFile(Language.CANONICAL_LANGUAGE), store.getContent(Language.CANONICAL_LANGUAGE));
        } catch (IOException e) {
            // An IOException from Config.setValue is only logged, so save still returns normally.
            logger.log(Level.SEVERE, "", e);
        }
    }

    public String getLogoPath() {
        final LocalizedResourceStore store = this.logoChooser.loadStore();
        // null comes back when no resource is loaded or it has no file for the canonical language.
        final File file = store == null ? null : store.getFile(Language.CANONICAL_LANGUAGE);
        return file == null ? null : file.getAbsolutePath();
    }


    @Override
    public void setEnabledState(boolean enabled) {
        this.logoChooser.setEnabledState(enabled);
        // The remove button is enabled only when a logo resource exists and the block as a whole
        // is enabled.
        this.removeLogoButton.setEnabled(
                this.logoChooser.loadStore() != null && enabled);
    }

    @Override
    public Object getValue() {
        return getLogoPath();
    }

}
