/*
 * Spreads setting values across one JSON object. Settings that are not internationalized live at
 * the top level and are served by a JsonLanguageParamStore for the default language.
 * Internationalized settings live under "__languages__", with one sub-object per two-letter code,
 * each wrapped by its own JsonParamStore. The constructor adds any missing sub-objects to the JSON
 * it is given, so it changes its input. storeFor routes every text call by the setting's
 * internationalized flag.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiLanguageJsonStore implements TextStore {

    private final JsonParamStore defaultStore;
    private final Evaluation context;
    private final Map<Language, JsonParamStore> languageStores;

    public MultiLanguageJsonStore(JSONObject json, Evaluation context, List<Language> availableLanguages) {
        defaultStore = new JsonLanguageParamStore(json, context, Language.getDefaultLanguage());
        this.context = context;
        // The check throws for an empty list, so every built store has at least one language
        // store.
        if (availableLanguages.isEmpty()) {
            throw new IllegalArgumentException("need a language");
        }
        languageStores = new HashMap<>();
        JSONObject languagesJson;
        // An existing "__languages__" object is reused, so values already saved in it are read
        // back; otherwise an empty one is attached to the JSON.
        if (json.has("__languages__")) {
            languagesJson = json.getJSONObject("__languages__");
        } else {
            languagesJson = new JSONObject();
            json.put("__languages__", languagesJson);
        }
        // For example, languages de and en on an empty JSON give
        // {"__languages__":{"de":{},"en":{}}}. A language listed twice maps to the same
        // sub-object.
        availableLanguages.forEach(lang -> {
            JSONObject langSpecificJson;
            if (languagesJson.has(lang.getTwoLetterCode())) {
                langSpecificJson = languagesJson.getJSONObject(lang.getTwoLetterCode());
            } else {
                langSpecificJson = new JSONObject();
                languagesJson.put(lang.getTwoLetterCode(), langSpecificJson);
            }
            languageStores.put(lang, new JsonParamStore(langSpecificJson, context));
        });
    }

    private JsonParamStore storeFor(Setting2 p, Language language) {
        if (p.isInternationalized()) {
            // Callers must pass one of the constructor's languages. For any other language, get
            // returns null, and getText, setText and getFile would then throw
            // NullPointerException.
            return languageStores.get(language);
        } else {
            return defaultStore;
        }
    }

    @Override
    public String getText(Setting2 p, Language language, int index) {
        return storeFor(p, language).getText(p, language, index);
    }

    @Override
    public Map<Language, String> getTexts(Setting2 p, int index) {
        Map<Language, String> result = new HashMap<>();
        // An internationalized setting yields one entry per configured language. Any other setting
        // yields a single entry under the default language.
        if (p.internationalized) {
            for (Language language : languageStores.keySet()) {
                result.put(language, storeFor(p, language).getText(p, language, index));
            }
        } else {
            Language defaultLanguage = Language.getDefaultLanguage();
            result.put(defaultLanguage, storeFor(p, defaultLanguage).getText(p, defaultLanguage, index));
        }
        return result;
    }

    @Override
    public void setText(Setting2 p, Language language, int index, String value) {
        storeFor(p, language).setText(p, language, index, value);
    }

    @Override
    public void setTexts(Setting2 p, int index, Map<Language, String> texts) {
        for (Language lang : texts.keySet()) {
            JsonParamStore store = storeFor(p, lang);
            // Languages without a store are skipped here, unlike in setText.
            if (store != null) {
                store.setText(p, lang, index, texts.get(lang));
            }
        }
    }

    @Override
    public File getFile(Setting2 p, Language language, int index) {
        // JsonParamStore.getFile asks the evaluation, so the result does not depend on which store
        // is chosen.
        return storeFor(p, language).getFile(p, language, index);
    }

    @Override
    public boolean setFile(Setting2 param, Language language, int index, File value, String md5, String mimeType) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public Evaluation getEvaluation() {
        return context;
    }

    @Override
    public boolean isApplicable(ImageParameter imageParameter) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public String getMimeType(Setting2 param, Language language, int index) {
        throw new UnsupportedOperationException("not implemented");
    }

}
