/*
 * Shows one shared warning dialog when an image file has changed after it was read in. Confirming
 * the dialog runs a paper cleanup and, once that finishes, re-enqueues the shared recognition task
 * against the application's current page store. The static setters must supply the view registry
 * before submit. The label that showChangedWarning fills is created by createContent.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.LC;

public class ImageFileChangedDialog extends AbstractDialog {

	/**
	 * The instance is created eagerly, so the lazy branch in getInstance only runs if this field
	 * has been set to null.
	 */
	public static ImageFileChangedDialog instance = new ImageFileChangedDialog();
	RecognitionTask recognitionTask = new RecognitionTask();
	ViewRegistry viewRegistry;
	private AbstractView view;
	private JLabel label;

	private ImageFileChangedDialog() {
		super("Bilddatei hat sich geändert", AppFrame.getFrame());
		// The PageIdFilter is attached once here and stays on the shared task for every rerun.
		recognitionTask.setRecFilter(new PageIdFilter());
	}

	public static void setViewRegistry(ViewRegistry viewRegistry) {
		getInstance().viewRegistry = viewRegistry;
	}

	public static void setView(AbstractView view) {
		getInstance().view = view;
	}

	public static void showChangedWarning(File file) {
		// The text says that recognition cannot continue without errors and asks the user to read
		// in all files again.
		getInstance().label.setText(
				"<html><p>Die Bilddatei " + file.getName() + " hat sich geändert, nachdem sie eingelesen " +
						"wurde.</p>"
						+ "<p>Dadurch kann die Erkennung nicht fehlerfrei fortgesetzt werden.</p>"
						+ "<p>Bitte starten Sie den Erkennungsvorgang erneut, indem Sie alle Dateien neu " +
						"einlesen.</p>"
		);
		getInstance().setVisible(true);
	}

	private static synchronized ImageFileChangedDialog getInstance() {
		if (instance == null) {
			instance = new ImageFileChangedDialog();
		}
		return instance;
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public void onShow() {

	}

	@Override
	public String getOkText() {
		return "Alle neu einlesen";
	}

	@Override
	public JComponent createContent() {
		label = new JLabel();
		ScrollablePanel panel =
				new ScrollablePanel(new LC().fill().minWidth("300").maxWidth("500").minHeight("200"));
		panel.add(label);
		return panel;
	}

	@Override
	public void submit() {
		// super.submit runs first; the recognition rerun waits until the cleanup dialog reports
		// that it has finished.
		super.submit();
		PaperCleanupDialog paperCleanupDialog = new PaperCleanupDialog(false);
		paperCleanupDialog.setCleanupListener(new ActionFinishedListener() {
			@Override
			public void actionFinished() {
				// The page store is fetched when cleanup finishes, so the rerun uses the store as
				// it is after cleanup.
				recognitionTask.setPageStore(Application.getPageStore());
				recognitionTask.setFinishedListener(new RecoImportSummary(viewRegistry, recognitionTask) {
					@Override
					public void actionFinished() {
						super.actionFinished();
						// When recognition ends, start and refresh3 run after the summary's own
						// handling.
						viewRegistry.start();
						viewRegistry.refresh3();
					}
				});

				recognitionTask.setErrorListener(new ErrorListener() {
					@Override
					public void actionError(String message, Throwable error) {
					}
				});
				ActionRunner.enqueueAction(recognitionTask);
			}
		});
		// The registry is started before the cleanup dialog runs, and started again after
		// recognition finishes.
		viewRegistry.start();
		ActionRunner.execute(paperCleanupDialog);
	}
}
