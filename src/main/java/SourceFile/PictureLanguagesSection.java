/*
 * Logo editor whose language comes from a selector with one checkbox for the simple-layout logo
 * language. Until createPanel builds the selector, every language operation does nothing and the
 * logo uses the canonical language. reload fills the selector from the evaluation's settings, then
 * refreshes the logo. commit, and every change reported by the listener, stores the checkbox state
 * first and then refreshes the logo.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Shows options for how to choose pictures.
 */
class PictureLanguagesSection extends LogoEditorPanel {

    @Nullable
    private LanguageSelectionPanel languageSelector;

    @Override
    protected Language getLanguage() {
        if (languageSelector == null) {
            return Language.CANONICAL_LANGUAGE;
        }

        return languageSelector.getSelectedLanguage();
    }

    void reload() {
        refreshLanguages();
        refreshLogo();
    }

    void commit() {
        storeLanguages();
        refreshLogo();
    }

    JComponent createPanel() {
        ScrollablePanel result = new ScrollablePanel(new LC().wrapAfter(1));

        // The listener calls storeLanguages and refreshLogo on each selection or checkbox change,
        // so edits are stored at once.
        languageSelector = new LanguageSelectionPanel(new PictureLanguagesListener(this),
                Messages.getString("questorpro.simplewebsettings.picture.all.languages"), false, true);
        result.add(languageSelector.addCheckBox(OnlineSettings.getSimpleLayoutLogoLanguage(),
                Messages.getString("questorpro.simplewebsettings.picture.all.languages")));
        result.add(languageSelector);

        return result;
    }

    private void refreshLanguages() {
        if (languageSelector == null) {
            return;
        }

        Evaluation evaluation = getContext();
        // The logo language is passed as synchronized only when the use-logo-language setting is
        // on; otherwise an empty list is passed.
        List<String> synchronizedLanguages = OnlineSettings.isSimpleLayoutUseLogoLanguage(evaluation)
                ? List.of(OnlineSettings.getSimpleLayoutLogoLanguage())
                : List.of();
        String languageMode = OnlineSettings.getSimpleLayoutLanguage(evaluation);
        languageSelector.initialize(evaluation, languageMode, synchronizedLanguages);
        languageSelector.setEnabled(true);
    }

    void storeLanguages() {
        if (languageSelector == null) {
            return;
        }

        // The stored flag follows the selector's checkbox.
        OnlineSettings.setSimpleLayoutUseLogoLanguage(getContext(), languageSelector.isCheckBoxSelected(OnlineSettings.getSimpleLayoutLogoLanguage()));
    }

}
