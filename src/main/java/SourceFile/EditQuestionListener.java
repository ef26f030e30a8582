package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Öffnet den {@link NewQuestionDialog} für den ausgewählten Block eines Views.
 */
class EditQuestionListener<V extends ElementController<?>, E extends Item<?>> implements ActionListener {

	/**
	 * Creates a listener which opens the given dialog.<br/>
	 * To be used with buttons in the toolbar.
	 * 
	 * @param view The view holding the selection
	 * @param dlg The dialog to open
	 */
	public EditQuestionListener(V view, NewQuestionDialog<E> dlg) {
		this.source = view;
		this.dialog = dlg;
	}

	/*
	 * @see java.awt.event.ActionListener# actionPerformed (java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Does nothing when copyValue reports true or nothing is selected.
		if (source.copyValue(true)) {
			return;
		}
		if (!source.hasSelection()) {
			return;
		}
		
		// A block reporting an error is refused with an error dialog before the dialog opens.
		String conflictMessage = source.getSelectedBlock().getErrorMessage();
        if (conflictMessage != null) {
            GuiFactory.showErrorDialog(conflictMessage);
            return;
        }
        // onShow builds and resets the dialog first, then setQuestion binds the selected block,
        // then it is shown.
        dialog.onShow();
    	dialog.setQuestion(source.getSelectedBlock());
		dialog.setVisible(true);
	}
	
	
	
	private final NewQuestionDialog<E> dialog;
	private final V source;
}
