/*
 * Settings table model without translation support: it passes its arguments through and turns off
 * i18n, so no translatable column is added.
 */
package SourceFile;

public class SimpleDbParamsTableModel extends DbParamsTableModel {
    public SimpleDbParamsTableModel(ContextResolver primaryContext, ContextResolver secondaryContext, int groupCount) {
        super(primaryContext, secondaryContext, groupCount);
    }

    @Override
    protected boolean isI18nEnabled() {
        return false;
    }
}
