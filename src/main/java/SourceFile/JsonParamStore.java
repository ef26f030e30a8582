/*
 * Reads and writes setting values in one flat JSONObject, keyed by each setting's short key, on
 * behalf of an evaluation. A single-value setting is stored directly under its key; a multiple
 * setting is stored as a JSONArray addressed by index. Boolean and integer kinds are kept as
 * native JSON values and converted to and from text through YesNoSetting2 and IntSetting; all
 * other kinds stay strings. A read whose key is missing or holds a value of the wrong type falls
 * back to the setting's value from the evaluation. The language argument never selects a JSON
 * location, so one store holds one language's values.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import java.io.File;
import java.util.List;
import java.util.Map;

public class JsonParamStore implements TextStore {
    private final JSONObject json;
    private final Evaluation context;

    public JsonParamStore(JSONObject json, Evaluation context) {
        this.json = json;
        this.context = context;
    }

    /**
     * The new JSON object starts empty, so each read falls back to the evaluation, and setText
     * then stores that value. For example, a boolean setting becomes a JSON boolean under its
     * short key. A multiple or binary setting throws before anything is written for it, and the
     * half-built object is then lost with the exception.
     */
    public static JSONObject toJson(List<Setting2> params, Evaluation context, Language language) {
        JSONObject json = new JSONObject();
        TextStore store = new JsonParamStore(json, context);
        for (Setting2 p : params) {
            if (p.isMultiple()) {
                throw new UnsupportedOperationException("not implemented");
            }
            if (p.getType().getKind() == ParamKind.BINARY) {
                throw new UnsupportedOperationException("binary not implemented for " + p.getKey());
            }
            store.setText(p, language, 0, store.getText(p, language, 0));
        }
        return json;
    }

    /**
     * Returns the length of the array under the key, or 0 when the key is absent or its value is
     * not an array. The language argument is not used.
     */
    public int getListSize(Setting2 p, Language language) {
        String key = p.getShortKey();
        if (json.has(key)) {
            try {
                return json.getJSONArray(key).length();
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public String getText(Setting2 p, Language language, int index) {
        // This check comes first, so an index that is out of range or nonzero throws before any
        // JSON is read.
        checkIndex(p, language, index);
        String key = p.getShortKey();
        ParamKind paramKind = p.getType().getKind();
        // Boolean and integer kinds go to dedicated readers that turn the native JSON value back
        // into the setting's text form.
        if (paramKind == ParamKind.BOOLEAN) {
            return getBoolean2(p, key, language, index);
        }
        if (paramKind == ParamKind.INTEGER || paramKind == ParamKind.INT_MULTISELECT) {
            return getInt3(p, key, language, index);
        }
        // Other kinds are read as strings. A JSONException, for example from a value of the wrong
        // type or an index past the array, falls through to the fallback below.
        if (json.has(key)) {
            try {
                if (p.isMultiple()) {
                    return json.getJSONArray(key).getString(index);
                } else {
                    return json.getString(key);
                }
            } catch (JSONException e) {
            }
        }
        // The fallback here uses getTextOrDefault, while the boolean and integer readers fall back
        // to getText.
        return p.getTextOrDefault(context, language);
    }

    private String getBoolean2(Setting2 p, String key, Language language, int index) {
        if (json.has(key)) {
            try {
                if (p.isMultiple()) {
                    // For example, a stored true becomes the text that YesNoSetting2.toYesNo gives
                    // for true.
                    return YesNoSetting2.toYesNo(json.getJSONArray(key).getBoolean(index));
                }
                return YesNoSetting2.toYesNo(json.getBoolean(key));
            } catch (JSONException e) {
            }
        }
        return p.getText(context, language);
    }

    private String getInt3(Setting2 p, String key, Language language, int index) {
        if (json.has(key)) {
            try {
                if (p.isMultiple()) {
                    // INT_MULTISELECT values are stored as plain JSON ints, the same as INTEGER
                    // values.
                    return IntSetting.intToString(json.getJSONArray(key).getInt(index));
                }
                return IntSetting.intToString(json.getInt(key));
            } catch (JSONException e) {
            }
        }
        return p.getText(context, language);
    }

    @Override
    public Map<Language, String> getTexts(Setting2 p, int index) {
        // This store has no map of languages; JsonLanguageParamStore overrides this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setText(Setting2 p, Language language, int index, String value) {
        // For multiple settings, checkIndex only passes an index below the current array length.
        // getListSize returns 0 when no array exists, so a write can only replace an existing
        // element and never creates or extends the list.
        checkIndex(p, language, index);
        String key = p.getShortKey();
        ParamKind paramKind = p.getType().getKind();
        if (p.isMultiple()) {
            JSONArray array = json.getJSONArray(key);
            if (paramKind == ParamKind.BOOLEAN) {
                array.put(index, YesNoSetting2.resolveOption(value));
            } else if (paramKind == ParamKind.INTEGER || paramKind == ParamKind.INT_MULTISELECT) {
                array.put(index, IntSetting.resolveOption(value));
            } else {
                array.put(index, value);
            }
        } else {
            if (paramKind == ParamKind.BOOLEAN) {
                // Text values are turned into native JSON values with resolveOption before
                // storing, so that the readers above can read them back with getBoolean or getInt.
                json.put(key, YesNoSetting2.resolveOption(value));
            } else if (paramKind == ParamKind.INTEGER || paramKind == ParamKind.INT_MULTISELECT) {
                json.put(key, IntSetting.resolveOption(value));
            } else {
                json.put(key, value);
            }
        }
    }

    /**
     * Example: with a list of 3, index 3 throws "index out of bounds". For a single-value setting,
     * index 1 throws "not a list" followed by the key.
     */
    private void checkIndex(Setting2 p, Language language, int index) {
        if (p.isMultiple() && index >= getListSize(p, language)) {
            throw new IllegalArgumentException("index out of bounds");
        }
        if (!p.isMultiple() && index != 0) {
            throw new IllegalArgumentException("not a list " + p.getKey());
        }
    }

    @Override
    public void setTexts(Setting2 param, int index, Map<Language, String> texts) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isApplicable(ImageParameter imageParameter) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public String getMimeType(Setting2 param, Language language, int index) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public File getFile(Setting2 param, Language language, int index) {
        // Files are not kept in the JSON, so this asks the evaluation directly.
        return context.getFile(param, language, index);
    }

    @Override
    public boolean setFile(Setting2 param, Language language, int index, File value, String md5, String mimeType) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public Evaluation getEvaluation() {
        return context;
    }
}
