/*
 * Abstract base for dialogs that run a single action and report its outcome to listeners. Showing
 * the dialog resets the shared flag, calls build and then the subclass's doAction. validateInput
 * sets that flag from getErrorMessage, and isAccepted reads it back. Three listener sets hold
 * error, finished and canceled callbacks, and each notify method walks one set and calls every
 * listener in it.
 */
package de.talvano.common.gui.dialogs;

import SourceFile.ActionFinishedListener;
import SourceFile.ActionTask;
import SourceFile.AppFrame;
import SourceFile.CancelListener2;
import SourceFile.ErrorListener;
import SourceFile.SwingHelpers;

import de.talvano.common.actions.CancelListener;
import de.talvano.common.gui.AbstractDialog;

import java.awt.Frame;
import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

public abstract class ActionDialog extends AbstractDialog {
	/**
	 * Each listener set is a HashSet, so adding the same listener twice registers it once, and the
	 * notify methods call listeners in no fixed order.
	 */
	private final HashSet<ErrorListener> errorListeners = new HashSet<>();
	private final HashSet<ActionFinishedListener> finishedListeners = new HashSet<>();
	private final HashSet<CancelListener> cancelListeners = new HashSet<>();
	/**
	 * True only after validateInput found no error message. onShow, cancel and a failed validation
	 * set it false, and isAccepted returns it.
	 */
	public boolean failed;

	public ActionDialog(final String title) {
		super(title, AppFrame.getFrame());
	}

	public ActionDialog(final String title, final Frame parent) {
		super(title, parent);
	}

	/**
	 * @return null = success, non-null: show error message and cancel (unless you return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER")
	 */
	@Nullable
	abstract public String getErrorMessage();

	abstract public ActionTask getAction();

	@Override
	abstract public String getName();

	abstract protected void doAction();

	@Override
	public final void onShow() {
		// Cleared before build and doAction run, so isAccepted does not report the result of an
		// earlier showing.
		failed = false;
		build();
		doAction();
	}

	public String getDetails() {
		// The default is null, and getDescription returns this value unless it is overridden.
		return null;
	}

	public String getDisplayName() {
		return getName();
	}

	/**
	 * Defaults to the details; subclasses override to supply a shorter description.
	 */
	public String getDescription() {
		return getDetails();
	}

	/**
	 * Name of the image preferred for this action, as in {@link ActionTask#getImageIconName()}.
	 *
	 * @return name of the image, or null for none
	 */
	public String getImageIconName() {
		return null;
	}

	abstract public String getActionText();

	@Override
	public boolean validateInput() {
		// Examples: a null message sets the flag and returns true. "Name missing" is shown and
		// returns false. The sentinel text from the getErrorMessage contract returns false and
		// shows nothing.
		String msg = getErrorMessage();
		if(msg == null) {
			failed = true;
		} else {
			failed = false;
			if(!msg.equals("DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER")) {
				SwingHelpers.showErrorMessage(msg);
			}
		}
		return failed;
	}

	final public boolean isAccepted() {
		return failed;
	}

	@Override
	public void cancel() {
		// Clears the flag and hides the dialog. It does not call notifyActionCanceled itself.
		failed = false;
		setVisible(false);
	}

	@Override
	@Deprecated(forRemoval = true)
	public void addCancelListener(CancelListener2 listener) {
		// Always throws, which sends callers to addActionCanceledListener.
		throw new IllegalStateException(getClass().getSimpleName() + "is a descendant of ActionDialog. Use addActionCanceledListener to listen for dialog cancel events");
	}

	public void addActionErrorListener(ErrorListener l) {
		errorListeners.add(l);
	}

	public void addActionFinishedListener(ActionFinishedListener l) {
		finishedListeners.add(l);
	}

	/**
	 * Same as {@link #addActionFinishedListener(ActionFinishedListener)}.
	 */
	public void setActionFinishedListener(ActionFinishedListener l) {
		// Adds rather than replaces, so listeners registered earlier still get called.
		addActionFinishedListener(l);
	}

	public void addActionCanceledListener(CancelListener l) {
		cancelListeners.add(l);
	}

	public void notifyActionError(String displayName, Throwable t) {
		// A listener that throws stops the loop, and the listeners after it are not called.
		for(ErrorListener listener : errorListeners) {
			listener.actionError(displayName, t);
		}
	}

	public void notifyActionFinished() {
		for(ActionFinishedListener listener : finishedListeners) {
			listener.actionFinished();
		}
	}

	public void notifyActionCanceled(String displayName) {
		for(CancelListener listener : cancelListeners) {
			listener.actionCanceled(displayName);
		}
	}

	public String getSubtitle() {
		return null;
	}
}
