/*
 * Adapter that gives the superclass's stored fields the editor's names: the title is kept as the
 * name and the remark as the fixed text.
 */
package SourceFile;

/**
 * The texts of an indicator element in one language as the editor hands them on: its title, its
 * joined template and its remark; stored as an {@link IndikatorTranslation}.
 */
public class IndicatorLocalization extends IndikatorTranslation {

    /**
     * @param template the template in its stored form, see {@link Indicator#joinTemplate}
     */
    public IndicatorLocalization(String title, String template, String remark) {
        super(title, template, remark);
    }

    public String getTitle() {
        // Reads back the first constructor argument.
        return getName();
    }

    public String getRemark() {
        // Reads back the third constructor argument.
        return getFixedText();
    }
}
