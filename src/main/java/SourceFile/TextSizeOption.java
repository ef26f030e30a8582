/*
 * Text size choices, each with a German display label, a stored code and a scale factor. fromCode
 * maps a null or empty code to INHERIT, a known code to its option, and any other code to NORMAL.
 * fromValue, getValue, getStoredValue and unwrap only forward to fromCode or return the code.
 */
package SourceFile;

import de.talvano.common.Stuff;

public enum TextSizeOption{
    /**
     * INHERIT stores an empty code, yet scales by 1.0 like NORMAL.
     */
    INHERIT("Übernehmen", "", 1.0f), NORMAL("Normal (0.25cm)", "0.25", 1.0f), BIG("Groß (0.375cm)", "0.375", 1.5f), HUGE("Sehr Groß (0.5cm)", "0.5", 2.0f);
    private String label;
    private String code;
    private float scale;
    TextSizeOption(String lab, String co, float sc){
        label = lab;
        code = co;
        scale = sc;
    }

    @Override
    public String toString(){
        return label;
    }

    public static TextSizeOption fromCode(String code){
        // Without this check, a null code would match no option and fall through to NORMAL.
        if(Stuff.isNullOrEmpty(code))
            return INHERIT;
        for(TextSizeOption opt : values())
            if(opt.code.equals(code))
                return opt;
        // Unknown codes, such as "0.3", fall back to NORMAL rather than INHERIT.
        return NORMAL;
    }

    public String getCode(){
        return code;
    }

    /**
     * The stored code, under the other names callers read and look it up by.
     */
    public static TextSizeOption fromValue(String code){
        return fromCode(code);
    }

    public String getValue(){
        return code;
    }

    public String getStoredValue(){
        return code;
    }

    public String unwrap(){
        return code;
    }

    public float getScale() {
        return scale;
    }
}
