/*
 * Reads a single X.509 certificate from the chosen file and imports it by running an
 * ImportCertificatesTask on the owner's certificate panel inside this task's execute. Parse
 * failures and a missing file are both turned into DetailedException under one German title, so
 * the caller sees a single failure type.
 */
package SourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

class FileImportTask extends ActionTask {
   private final File certificateFile;
   final CertificateExportAction owner;

   FileImportTask(CertificateExportAction owner, File certificateFile) {
      super();
      this.owner = owner;
      this.certificateFile = certificateFile;
   }

   @Override
   public void execute() throws DetailedException {
      try {
         CertificateFactory fact = CertificateFactory.getInstance("X.509");
         // generateCertificate reads one certificate from the stream, in DER or PEM form, so a
         // file holding several yields just the first.
         X509Certificate cert = (X509Certificate)fact.generateCertificate(new FileInputStream(this.certificateFile));
         CertificateImportData data = new CertificateImportData(owner.manager);
         data.certificatesToImport = List.of(cert);
         ImportCertificatesTask task = new ImportCertificatesTask(owner.manager, data);
         // Runs the import directly inside this task rather than as a separate task.
         task.execute();
      } catch (CertificateException e) {
         // A file that exists but holds no parsable certificate ends here, with a fixed
         // explanation instead of the parser's message.
         throw new DetailedException("Fehler beim Einlesen des Zertifikats", "Die ausgewählte Datei enthält kein gültiges Zertifikat.");
      } catch (FileNotFoundException e) {
         throw new DetailedException("Fehler beim Einlesen des Zertifikats", e);
      }
   }

   @Override
   public String getName() {
      return "Datei einlesen";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.NONE;
   }
}
