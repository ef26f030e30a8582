/*
 * Reads and writes the exam model's multi-select mark shape as a custom setting stored under a
 * fixed key. When no shape is set, the rectangle code is reported.
 */
package SourceFile;

import de.talvano.common.pdf.OType;

public class MultiSelectParam implements ExamSetting {

    @Override
    public String getValue() {
        OType o = KlausApplication.getExamModel().getMultiOType();
        return (o == null ? OType.RECTANGLE : o).getCode();
    }

    @Override
    public String getDisplayValue(String storedValue) {
        // A code that does not resolve to a shape is shown unchanged rather than as a localized
        // name.
        OType o = OType.fromCode(storedValue);
        return o == null ? storedValue : o.getLocalizedName();
    }

    @Override
    public String getStorageKey() {
        return "multi.select.otype";
    }

    @Override
    public void setValue(String newValue) {
        // The parsed shape is saved right away, so the change persists without a separate save.
        KlausApplication.getExamModel().setMultiOType(OType.fromCode(newValue));
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("klauscatalogeditor.la.fieldtype.multisel");
    }
}
