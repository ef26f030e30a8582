/*
 * Import step that offers every RecoImportOption and uses the import message as both its title and
 * its action text.
 */
package SourceFile;

import java.util.Set;

public class ScanImportView extends RecoImportView {

	public ScanImportView(final ViewRegistry owner) {
		super(owner);
	}

	@Override
	protected Set<RecoImportOption> getOptions() {
		return Set.of(RecoImportOption.values());
	}

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("recoimportview.import");
	}

	@Override
	public String getIconName() {
		return "scan";
	}

	@Override
	public String getAction() {
		return isShowErrorDialog();
	}

	@Override
	protected void createImporter() {
		// Builds a new RecognitionTask on each call, wired to the scan directories, this view's
		// progress model, the barcode checker singleton and any forced questionnaire IDs.
		this.importer = new RecognitionTask();
		importer.setPageStore(Application.getScanDirectories());
		importer.setRecFilter(this.progressModel);
		importer.setFormSettings(BarcodeChecker.getInstance());
		importer.setForcedIds(getForcedQuestionnaireId());
	}

}
