/*
 * Dialog for per-participant result PDFs of the current database's evaluation: it offers that
 * evaluation's languages, uses the QR sheet file name pattern as layout and accepts any selection.
 * getAction returns null while the target is hidden; otherwise it saves settings and returns a new
 * ResultDocumentPdfTask.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ResultDocumentPdfDialog extends AbstractQrCodeSheetDialog{

    public ResultDocumentPdfDialog(String title, boolean wantHidden) {
        super(title, wantHidden);
    }

    @Nullable
    public String validateSelection(List<Participant> value) {
        return null;
    }

    @Override
    public ActionTask getAction() {
        if(isTargetHidden())
            return null;
        saveSettings();
        return new ResultDocumentPdfTask(this);    }

    @Override
    List<Language> getLanguages() {
        return Application.getDatabase().getLanguageList();
    }

    @Override
    public TextSetting2 getSheetLayout() {
        return QrCodeSheetParams.fileNamePattern;
    }

    @Nullable
    @Override
    public String check(Object value){
        return validateSelection((List) value);
    }
}
