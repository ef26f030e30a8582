/*
 * Contract for dialogs that build a Task from their inputs, accept cancel and submit listeners,
 * and expose the ZensusDialog behind them.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

public interface DialogHost
{
	/**
	 * Erzeugt einen Task auf Basis der ausgewählten Angaben im Dialog.
	 */
	Task createTask();

	/**
	 * Listener für den Abbruch des Dialogs.
	 */
	void setCancelListener(CancelListener2 cancelListener);
	/**
	 * Listener für das Absenden des Dialogs.
	 */
	void setSubmitListener(SubmitListener3 submitListener);

	ZensusDialog getDialog();
}
