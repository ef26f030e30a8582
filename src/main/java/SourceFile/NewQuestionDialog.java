package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/** 
 * Displays an Editor for a question (Vorlage)
 */
public class NewQuestionDialog<T extends Item<?>> extends ZensusDialog {

	/** Constructor does not build the dialog */
	public NewQuestionDialog(AbstractBlockEditor<? extends T> editor) {
		this.editor = editor;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	// inherit doc
	@Override
	public String createTitle() {
		return "Neue Frage anlegen";
	}

	/*
	 * @see ZensusDialog#validateInput()
	 */
	@Override
	public boolean validateInput() {
		// The editor is refreshed before its hint is read, so the check sees the current field
		// values.
		editor.refresh();
		String hint = editor.getHint();

		if (hint != null) {
			GuiFactory.showErrorDialog(hint);
			return false;
		}
		
		// Conflict checking needs a block set through setQuestion; without one any editor result
		// without a hint is accepted.
		if (question != null) {
			T item = editor.getDefaultItem();
			String conflicts = question.validateElement(item, index, true, CatalogPerspective.getSelectedIndex());
			if (conflicts != null) {
				GuiFactory.showErrorDialog(conflicts);
				return false;
			}
		}

		return true;
	}

	/*
	 * @see ZensusDialog#cancel()
	 */
	@Override
	public void cancel() {
		super.cancel();
		dismissed = true;
	}
	
	// inherit doc
	@Override
	public JComponent createContent() {
		setTitle(editor.getTitle());
		return editor.getPanel();
	}
	
	// inherit doc
	@Override
	public void onShow() {
		// The dialog is built on every showing, so callers run onShow before setQuestion, which
		// binds the editor to a block.
		build();
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Resetting fields in editor " + editor);
		}
		editor.resetFields();
		dismissed = false;
		pack();
	}

	/** Returns the created Frage, <code>null</code> if canceled */
	public T getCreatedQuestion() {
		// Cancel marks the dialog dismissed, so a cancelled dialog yields null instead of the
		// editor's default item.
		if (dismissed) {
			return null;
		}
		T q = editor.getDefaultItem();
		
		return q;
	}
	
	public void setQuestion(QuestionBlock<?> question) {
		this.question = question;
		editor.setLanguage(question.getLanguage());
		// The editor takes the block's catalog first (the indicator and scale editors build their
		// item in it), then is bound to a new item of its own type, built from the fields onShow
		// reset and placed under the block, not attached to it.
		editor.onTypeSelected(question.getSurvey());
		T item = editor.getDefaultItem();
		item.setParent(question, false);
		((AbstractBlockEditor) editor).setItem(item);
		editor.onValueSet(question);
	}

	@Override
	public JComponent getFocusComponent() {
		return editor.getComponent();
	}
	
	@Override
	public String getMinWidthConstraint(JScrollPane pane) {
		int sbSize = pane.getVerticalScrollBar().getPreferredSize().width;
		// The minimum width leaves room for the vertical scrollbar, for example pref+15 with a
		// 15-pixel scrollbar.
		return "pref+" + sbSize;
	}

	private QuestionBlock<?> question;
	private AbstractBlockEditor<? extends T> editor;
	private boolean dismissed;
	private int index;
	private static final Logger logger = Logger.getLogger(NewQuestionDialog.class.getName());
}
