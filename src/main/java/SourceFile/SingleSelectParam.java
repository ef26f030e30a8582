/*
 * Reads and writes the exam model's single-select mark shape as a custom setting under its own
 * key. When no shape is set, the circle code is reported.
 */
package SourceFile;

import de.talvano.common.pdf.OType;

public class SingleSelectParam implements ExamSetting {

    @Override
    public String getValue() {
        OType o = KlausApplication.getExamModel().getSingleOType();
        return (o == null ? OType.CIRCLE : o).getCode();
    }

    @Override
    public String getDisplayValue(String storedValue) {
        // An unknown code is displayed as given instead of a localized shape name.
        OType o = OType.fromCode(storedValue);
        return o == null ? storedValue : o.getLocalizedName();
    }

    @Override
    public String getStorageKey() {
        return "single.select.otype";
    }

    @Override
    public void setValue(String newValue) {
        KlausApplication.getExamModel().setSingleOType(OType.fromCode(newValue));
        // The model is saved right after the shape is set, so the change persists without a
        // further step.
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("klauscatalogeditor.la.fieldtype.singlesel");
    }

}
