/*
 * StringSetting subtype with no added behavior, passing name and mode through.
 */
package SourceFile;

class MandatoryStringSetting extends StringSetting {
    MandatoryStringSetting(String name, ParamMode paramMode) {
        super(name, paramMode);
    }
}
