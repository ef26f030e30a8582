/*
 * Specializes the recognition review panel for pages identified by a barcode128. It wires the
 * shared BarcodeChecker into the data provider and uses BarcodeEntryPanel as the page view. A page
 * counts as recognizable when its barcode does not match the checker. Recognition is enabled only
 * when the page has stored answers and an evaluation that is not anonymous without groups; in that
 * case switching the view mode focuses the barcode field instead of changing the mode.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;

public class BarcodeRecoPanel extends RecoPanel {

	public BarcodeRecoPanel(ViewRegistry viewRegistry,
	                        ActionListener reloadHandler,
	                        ExportHandler exportHandler,
	                        RecoQuestionLabelProvider questionLabelProvider,
	                        JComponent middlePanel,
	                        boolean canCreateDirs,
	                        @NonNls String name,
	                        ProcessingStage phase) {
		super(viewRegistry, reloadHandler, exportHandler, questionLabelProvider, middlePanel, canCreateDirs, name, phase, Collections.emptyList());
		recoDataProvider.setBarcodeChecker(BarcodeChecker.getInstance());
	}

	@Override
	protected boolean hasBarcode() {
		return true;
	}

	@Override
	protected boolean isRecognitionEnabled() {
		if (currentPage != null && AnswerDao.exists(currentPage.getId())) {
			Evaluation eval = RecFile.findEvaluation(currentPage);
			// Anonymous evaluations without groups are excluded here, just as BarcodeEntryPanel
			// rejects manual entry for them.
			return eval != null && eval.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS;
		}
		return false;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected List<JComponent> getKeyComponents() {
		// A raw list lets the JTextField be appended; the superclass list is changed in place, so
		// it has to be mutable.
		List l = super.getKeyComponents();
		//add barcode text field at last position
		Component c = tabs.getTabComponent(ReviewTab.BARCODE);
		if (c != null) {
			l.add(((BarcodeEntryPanel)c).getBarcodeField());
		}
		return l;
	}

	@Override
	protected RecognizedPageView createPageView() {
		return new BarcodeEntryPanel(this);
	}

	@Override
	public boolean isPageRecognizable(AbstractRecognizedPage recpage) {
		String barcode = recpage.getBarcode128();

		// A barcode the checker matches makes the page not recognizable; only unmatched barcodes
		// are offered for manual entry.
		return !BarcodeChecker.getInstance().matches(barcode);
	}

	@Override
	protected void setViewMode(ViewMode mode) {
		//focus on barcode field
		if (isRecognitionEnabled() && isPageRecognizable(currentPage)) {
			Component c = tabs.getTabComponent(ReviewTab.BARCODE);
			// If the barcode tab holds some other component, control falls through to the normal
			// view mode change.
			if (c instanceof BarcodeEntryPanel) {
				JTextField field = ((BarcodeEntryPanel) c).getBarcodeField();
				field.selectAll();
				field.requestFocusInWindow();
				return;
			}
		}
		super.setViewMode(mode);
	}
}
