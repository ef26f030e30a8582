/*
 * Account editor that, after saving the document options, also passes the current database's
 * courses to VaListUtil.setVaList for the account.
 */
package SourceFile;

class SavingPortalAccountEditor extends PortalAccountEditor {
    SavingPortalAccountEditor(final boolean duringCreation) {
        super(duringCreation);
    }

    @Override
    public void onSaved(final PortalAccount account) {
        super.onSaved(account);

        VaListUtil.setVaList(account, Application.getCurrentDatabase().getCourses());
    }
}
