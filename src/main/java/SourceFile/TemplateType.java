/*
 * Kinds of mail template, each with a numeric code and a German label that toString returns.
 * fromCode maps a code back through a map filled once from all values; a null or unknown code
 * gives NORMAL, so 7 gives NORMAL and 1 gives SHARED.
 */
package SourceFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the possible types of mail templates.
 */
public enum TemplateType {

    NORMAL(0, "Selbst erstellt"),
    SHARED(1, "Koordinationsvorlage"),
    PREDEFINED(2, "Programmvorlage");

    private static final Map<Integer, TemplateType> byCode = new HashMap<>();

    static {
        for (TemplateType templateType : TemplateType.values()) {
            byCode.put(templateType.getCode(), templateType);
        }
    }

    public static TemplateType fromCode(Integer code) {
        return code == null || !byCode.containsKey(code)
                ? NORMAL
                : byCode.get(code);
    }

    private final int code;
    private final String label;

    private TemplateType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
