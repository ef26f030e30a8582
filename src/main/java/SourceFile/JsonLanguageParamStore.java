/*
 * A JsonParamStore bound to one language, which reads and writes a single language entry per
 * setting through the flat JSON of its parent. toJsonForLanguage uses it to export the
 * evaluation's texts for several settings into a new JSON object.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonLanguageParamStore extends JsonParamStore {
    private Language language;

    public JsonLanguageParamStore(JSONObject json, Evaluation context, Language language) {
        super(json, context);
        // The canonical language is replaced by the default language, so the language field never
        // holds CANONICAL_LANGUAGE.
        if (language == Language.CANONICAL_LANGUAGE) {
            language = Language.getDefaultLanguage();
        }
        this.language = language;
    }

    /**
     * The context is cast to TextStore, so it must implement that interface; otherwise the cast
     * throws ClassCastException. Each setting writes its evaluation texts at index 0 through this
     * store's setTexts override.
     */
    public static JSONObject toJsonForLanguage(List<Setting2> params, Evaluation context, Language language) {
        JSONObject json = new JSONObject();
        JsonLanguageParamStore store = new JsonLanguageParamStore(json, context, language);
        for (Setting2 p : params) {
            p.setStringValues(store, 0, p.getTexts((TextStore) context));
        }
        return json;
    }

    @Override
    public Map<Language, String> getTexts(Setting2 p, int index) {
        Map<Language, String> result = new HashMap<>();
        // Internationalized settings are keyed under the store's language, all others under the
        // default language. The read itself always passes the store's language field to the
        // parent.
        Language currentLanguage = p.isInternationalized() ? this.language : Language.getDefaultLanguage();
        result.put(currentLanguage, super.getText(p, language, index));
        return result;
    }

    @Override
    public void setTexts(Setting2 p, int index, Map<Language, String> texts) {
        Language currentLanguage = p.isInternationalized() ? this.language : Language.getDefaultLanguage();
        // The entry is picked with the same key rule as getTexts, but it is always written with
        // the store's own language. If that key is missing from texts, null is passed on as the
        // value.
        super.setText(p, this.language, index, texts.get(currentLanguage));
    }
}
