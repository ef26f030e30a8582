package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Base class for dialogs that apply the user input to a data object
 * 
 * @param <T>
 *            the type of the data object the dialog is working against
 */
public abstract class DataDialog<T> extends ActionDialog implements Validator<T> {
	protected T value;

	/**
	 * The title is the dialog's name, see {@link #getName()}.
	 */
	protected DataDialog() {
		this((String) null);
		setTitle(getName());
	}

	protected DataDialog(String title) {
		this(title, AppFrame.getFrame());
	}

	protected DataDialog(String title, Frame frame) {
		super(title, frame);
	}

	/**
	 * Final so the order is fixed: the dialog is built, then the value is set, then the action
	 * runs on that value. Subclasses cannot reorder these steps.
	 */
	@Override
	public final void apply(T object) {
		build();
		this.value = object;
		doAction();
	}

	@Override
	public abstract JComponent createContent();

	public String getNotApplicableMessage() {
		return Messages.getString("actions.in.not.applicable.for.nothing");
	}
}
