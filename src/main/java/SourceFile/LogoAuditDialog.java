/*
 * Audit screen that differs from AuditDialogBase only in naming its logo icon.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class LogoAuditDialog
extends AuditDialogBase {
    public LogoAuditDialog(Application application) {
        super(application);
    }

    @Override
    @NotNull
    protected String getIconName() {
        return "QP5_Logo_Wort_Bild_Marke";
    }
}
