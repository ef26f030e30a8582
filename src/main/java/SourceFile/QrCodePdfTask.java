/*
 * Writes one PDF with a login QR code for the owner's evaluation. It makes a new password entry,
 * builds the login URL from it, names the file from the evaluation's file name pattern and sets
 * that file as the task result.
 */
package SourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class QrCodePdfTask extends ActionTask {
    final QrCodePdfGenerator owner;

    QrCodePdfTask(QrCodePdfGenerator owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws DetailedException {

        // Progress is reported once, at half of a total of 1.
        fireProgress(.5, 1, getName(), "Erzeuge QR-Code-Blatt");

        AccessToken passwordEntry = PasswordUtils.newPasswordEntry((Evaluation) owner.value);
        String url = PasswordUtils.getLoginUrl((Evaluation) owner.value, passwordEntry);
        String automaticFilename = SettingSupport.fillProject(
                QrTokenSheetType.fileNamePattern.readValue((Evaluation) owner.value), (Evaluation) owner.value);

        List<ResultFile> out = new ArrayList<>();

        // The file goes into the owner's target directory as the filled pattern plus .pdf; an
        // existing file with that name is overwritten.
        File file = new File(owner.getTargetDirectory(), automaticFilename + ".pdf");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            PdfDocumentFactory.createPdf(fos, url, (Evaluation) owner.value, owner.getLanguage());
            out.add(new ResultFile(file));
        } catch (IOException e) {
            throw new DetailedException("Datei konnte nicht geschrieben werden.", e);
        }

        setResultFiles(out);
    }

    @Override
    public String getName() {
        return owner.getName();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

}
