/*
 * Two-page wizard that fetches certificates from a server and imports them into a
 * CertificatesPanel. It starts on the server input page, moves to the preview page and finishes
 * there. Its model is a new CertificateImportData tied to the panel. getAction imports the model's
 * certificates; when the task finishes, any message left in the model is shown as an error and the
 * panel is told its data changed.
 */
package SourceFile;

class ServerCertificateWizard extends ImportStepBase {
   private WizardStep<CertificateImportData> serverInputStep = new ServerInputStep(this);
   private WizardStep<CertificateImportData> importStep = new CertificatePreviewPage(this);
   final CertificatesPanel manager;

   protected ServerCertificateWizard(CertificatesPanel m) {
      super("Zertifikate von einem Server laden");
      this.manager = m;
   }

   @Override
   public ActionTask getAction() {
      ImportCertificatesTask task = new ImportCertificatesTask(this.manager, (CertificateImportData)this.model);
      task.setFinishedListener(() -> {
         if (((CertificateImportData)this.model).message != null) {
            ComponentFactory.showErrorDialog(((CertificateImportData)this.model).message);
         }

         // The panel is refreshed whether or not an error message was shown.
         this.manager.fireDataChanged();
      });
      return task;
   }

   @Override
   public String getName() {
      return "Von einem Server laden";
   }

   @Override
   public String getSubtitle() {
      return "tb_create_new";
   }

   protected CertificateImportData onNext() {
      return new CertificateImportData(this.manager);
   }

   @Override
   protected WizardStep<CertificateImportData> nextStep() {
      return this.importStep;
   }

   @Override
   protected WizardStep<CertificateImportData> firstStep() {
      return this.serverInputStep;
   }

   @Override
   protected boolean hasNextStep() {
      // Only the input page has a successor, and only the preview page ends the wizard.
      return this.currentStep == this.serverInputStep;
   }

   @Override
   protected boolean isLastStep() {
      return this.currentStep == this.importStep;
   }

   @Override
   protected WizardModel createModel() {
      // Each call returns a new model, so data from an earlier run is not carried over.
      return this.onNext();
   }
}
