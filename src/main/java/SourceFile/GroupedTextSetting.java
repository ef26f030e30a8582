/*
 * Text setting that reports PDF_FONT_LIST as its parameter type and passes its group straight to
 * the parent.
 */
package SourceFile;

public class GroupedTextSetting extends TextSetting2 {
    public GroupedTextSetting(String name, String key, String group) {
        super(name, key, group);
    }

    @Override
    public ParamType getGroup() {
        return ParamType.PDF_FONT_LIST;
    }

}
