/*
 * Builds a PDF preview: setValue picks the output file, either from the chooser or as a temporary
 * file, creates the sheets into pages and queues a print task from the PrintExamPerspective. The
 * ClearPages listeners read pages through the package-private field when the task finishes, fails
 * or is cancelled, so pages is assigned before the task is created. The PreviewMessageSource
 * chooses the cancel and error texts.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.actions.CancelListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdfPreviewAction extends ValueAccessor<Object> {

	private static final Logger logger = Logger.getLogger(PdfPreviewAction.class.getName());
	
	private PrintExamPerspective previewCreator;
	
	private ScanInputFileSetting fileChooser;
	
	private PreviewMessageSource messages;
	
	public static PreviewMessageSource solutionSampleMessages = new SolutionSampleMessages();
	
	public static PreviewMessageSource previewMessages = new PreviewMessages();
	
	public PdfPreviewAction(PrintExamPerspective previewCreator, ScanInputFileSetting fileChooser, PreviewMessageSource messages) {
		this.previewCreator = previewCreator;
		this.fileChooser = fileChooser;
		this.messages = messages;
	}
	
	@Override
	public String getValue() {
		return "";
	}

	@Override
	public void setValue(Object newValue) {

		File file;
		
		if (fileChooser != null) {
		
			// With a chooser, a null path counts as cancelled; the info message is shown only if
			// the message source supplies one.
			fileChooser.runSelection();
			
			String value = fileChooser.getSelectedPath();
			
			if (value == null) {
				String message = messages.getCancelMessage();
				if (message != null) {
					MessageBus.info(message);
				}
				return;
			}
			
			file = new File(value);
			
		}
		else {
			try {
				String name = Messages.getString("klaus.product.name");
				// Without a chooser, the PDF goes to a temporary file whose name comes from the
				// product name message.
				file = TempFiles.createTempFile(name, ".pdf");
			}
			catch (IOException e) {
				GuiFactory.showErrorDialog(messages.getErrorMessage());
				logger.log(Level.SEVERE, "", e);
				return;
			}
		}
		
		// At least one sheet is created: with 0 participants, max(0, 1) still gives 1.
		pages = ExamPrintPanel.createSheets(Math.max(KlausApplication.getExamModel().getParticipantCount(), 1));
		
		CancelListener cl = new ClearPagesOnCancel(this);
		ActionFinishedListener finished = new ClearPagesOnFinish(this);
		
		ActionTask t = previewCreator.createPrintTask(file, pages, finished::actionFinished, cl, OutputMode.PREVIEW, messages);

		if (t != null) {
			t.setErrorListener(new ClearPagesOnError(this));
			ActionRunner.enqueueAction(t);
		}
		else {
			// When no task is created, the cancel listener is called directly, so pages are handed
			// on in the same way as on a cancel.
			cl.actionCanceled(null);
		}
		
	}

	List<Course> pages;

	/**
	 * Builds the PDF; the argument is passed on to {@link #setValue(Object)}, which ignores it.
	 */
	public void preview(Object value) {
		setValue(value);
	}
	
	@Override
	public String formatValue(Object value) {
		return null;
	}

}
