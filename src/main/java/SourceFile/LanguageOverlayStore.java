/*
 * Wraps another TextStore and keeps text changes in memory instead of passing them on.
 * Internationalized settings get one overlay map per language, while all other settings share one
 * default map. A read returns the overlay value when one exists and otherwise asks the delegate.
 * Only index 0 is accepted for text access. File, MIME type and applicability queries go to the
 * delegate, and file writes are rejected.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LanguageOverlayStore implements TextStore {
    private TextStore delegate;
    private HashMap<Language, HashMap<Setting2, String>> languageOverlays = new HashMap<>();
    private HashMap<Setting2, String> defaultOverlay = new HashMap<>();

    public LanguageOverlayStore(TextStore delegate) {
        this.delegate = delegate;
    }

    /**
     * Overlays hold one value per setting, so any index other than 0 throws.
     */
    private void checkSupported(int index) {
        if (index != 0) {
            throw new UnsupportedOperationException("no lists yet");
        }
    }

    /**
     * The language is ignored for settings that are not internationalized. For internationalized
     * ones, the per-language map is created on first use, so even a read for a new language adds
     * an empty map to languageOverlays.
     */
    private HashMap<Setting2, String> overlayFor(Setting2 param, Language language) {
        if (param.isInternationalized()) {
            languageOverlays.computeIfAbsent(language, l -> new HashMap<Setting2, String>());
            return languageOverlays.get(language);
        }
        return defaultOverlay;
    }

    @Override
    public String getText(Setting2 param, Language language, int index) {
        checkSupported(index);
        String overlay = overlayFor(param, language).get(param);
        // A value stored as null reads as absent here, so it falls back to the delegate and cannot
        // hide the delegate's text.
        return overlay != null ? overlay : delegate.getText(param, language, index);
    }

    @Override
    public Map<Language, String> getTexts(Setting2 param, int index) {
        checkSupported(index);
        // The delegate's map is copied before any overlay values are applied, so the map the
        // delegate returned is never changed. Overlay entries win: a delegate result {de:"A",
        // en:"B"} with an en overlay of "C" gives {de:"A", en:"C"}.
        HashMap<Language, String> texts = new HashMap<>(delegate.getTexts(param, index));
        if (param.isInternationalized()) {
            for (Language lang : languageOverlays.keySet()) {
                String text = overlayFor(param, lang).get(param);
                if (text != null) {
                    texts.put(lang, text);
                }
            }
        } else {
            // For a setting that is not internationalized, the single overlay value goes under the
            // default language only.
            String text = defaultOverlay.get(param);
            if (text != null) {
                texts.put(Language.getDefaultLanguage(), text);
            }
        }
        return texts;
    }

    @Override
    public void setText(Setting2 param, Language language, int index, String value) {
        checkSupported(index);
        overlayFor(param, language).put(param, value);
    }

    @Override
    public void setTexts(Setting2 param, int index, Map<Language, String> texts) {
        checkSupported(index);
        // For a setting that is not internationalized, every language writes to the same
        // default-map entry. The value that remains depends on the iteration order of the given
        // map.
        for (Language lang : texts.keySet()) {
            overlayFor(param, lang).put(param, texts.get(lang));
        }
    }

    @Override
    public File getFile(Setting2 param, Language language, int index) {
        return delegate.getFile(param, language, index);
    }

    @Override
    public boolean setFile(Setting2 param, Language language, int index, File value, String md5, String mimeType) {
        throw new UnsupportedOperationException("no binary overlays yet");
    }

    @Override
    public Evaluation getEvaluation() {
        return delegate.getEvaluation();
    }

    @Override
    public boolean isApplicable(ImageParameter imageParameter) {
        return delegate.isApplicable(imageParameter);
    }

    @Override
    public String getMimeType(Setting2 param, Language language, int index) {
        return delegate.getMimeType(param, language, index);
    }
}
