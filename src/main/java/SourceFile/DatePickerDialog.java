/*
 * Abstract modal date dialog that keeps a working selection, which subclasses change directly and
 * redraw through showSelection. It can be shown as its own dialog with OK and Abbrechen buttons,
 * or only its picker component can be embedded elsewhere. Showing the dialog builds it once and
 * snapshots the selection. Cancel or closing the window restores that snapshot, while OK hides the
 * dialog and notifies the submit listeners. Selection and limits are stored as clones, and every
 * setter goes through selectionChanged, which keeps the OK button and the display in step.
 */
package SourceFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modaler Dialog zur Wahl eines Datums. Die Auswahl ändert sich schon beim Klicken; "OK" meldet
 * sie den Listenern, "Abbrechen" stellt die Auswahl beim Öffnen wieder her.
 */
public abstract class DatePickerDialog extends JDialog {

	/** Die Auswahl; null, solange kein Datum gewählt ist */
	protected Calendar selection;
	/** Frühestes und spätestes wählbares Datum, null ohne Grenze */
	protected Calendar minDate, maxDate;

	/**
	 * submit iterates over a copy of this list, so a listener may add or replace listeners while
	 * it is being notified.
	 */
	private final List<SubmitListener3> submitListeners = new ArrayList<>();
	private JComponent pickerComponent;
	private JButton okButton;
	private Calendar selectionWhenOpened;
	/**
	 * Set at the start of buildDialog, so the dialog is built only once even though
	 * setVisible(true) may be called many times.
	 */
	private boolean built;

	protected DatePickerDialog(String title) {
		super(AppFrame.getFrame(), title, true);
		// Closing the window is routed to cancel, so the window's close button also restores the
		// selection instead of only hiding the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Baut die Bedienelemente, die die Auswahl anzeigen und ändern.
	 */
	protected abstract JComponent createPickerComponent();

	/**
	 * Zeigt die aktuelle Auswahl und die Grenzen in den Bedienelementen an.
	 */
	protected abstract void showSelection();

	/**
	 * Die Bedienelemente, auch zum Einbetten in einen anderen Dialog; dort gilt jede Auswahl
	 * sofort.
	 */
	public JComponent getPickerComponent() {
		// Created on first request; showSelection runs right after, so new controls show the
		// current selection and limits at once.
		if (pickerComponent == null) {
			pickerComponent = createPickerComponent();
			showSelection();
		}
		return pickerComponent;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			if (!built) {
				buildDialog();
			}
			// Taken on every opening, not only the first, so Abbrechen goes back to the state at
			// this opening.
			selectionWhenOpened = copy(selection);
			okButton.setEnabled(selection != null);
			showSelection();
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}

	private void buildDialog() {
		built = true;
		okButton = new JButton("OK");
		okButton.addActionListener(e -> submit());
		JButton cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(e -> cancel());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getPickerComponent(), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	private void submit() {
		super.setVisible(false);
		for (SubmitListener3 listener : new ArrayList<>(submitListeners)) {
			listener.submitted();
		}
	}

	private void cancel() {
		selection = selectionWhenOpened;
		super.setVisible(false);
	}

	/**
	 * Nach jeder Änderung der Auswahl: OK ist nur mit einem gewählten Datum möglich.
	 */
	protected void selectionChanged() {
		// okButton exists only after the dialog was shown once, and pickerComponent only after it
		// was built or embedded, so both are null-guarded.
		if (okButton != null) {
			okButton.setEnabled(selection != null);
		}
		if (pickerComponent != null) {
			showSelection();
		}
	}

	/**
	 * Die gewählte Zeit als eigene Kopie, null ohne Auswahl.
	 */
	public Calendar getCalendar() {
		return copy(selection);
	}

	/**
	 * Wählt die Zeit des Kalenders; null hebt die Auswahl auf.
	 */
	public void setCalendar(Calendar calendar) {
		selection = copy(calendar);
		selectionChanged();
	}

	public void setMinDate(Calendar min) {
		minDate = copy(min);
		selectionChanged();
	}

	public void setMaxDate(Calendar max) {
		maxDate = copy(max);
		selectionChanged();
	}

	public void addSubmitListener(SubmitListener3 listener) {
		submitListeners.add(listener);
	}

	/**
	 * Ersetzt alle bisherigen Listener durch diesen.
	 */
	public void setSubmitListener(SubmitListener3 listener) {
		submitListeners.clear();
		submitListeners.add(listener);
	}

	protected static Calendar copy(Calendar calendar) {
		// clone gives the dialog its own instance, so later changes by the caller or by the picker
		// don't reach the other side.
		return calendar == null ? null : (Calendar) calendar.clone();
	}
}
