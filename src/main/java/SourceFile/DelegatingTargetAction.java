package SourceFile;

import de.talvano.common.actions.CancelListener;

import javax.swing.JComponent;

/**
 * Erlaubt ein Weiterleiten von ausgewählten Benutzeroberflächen.<br>
 * Es muss stets nur genau ein Element ausgewählt sein.
 *
 */
public abstract class DelegatingTargetAction<T, V> extends DataDialog<V> {

	/**
	 * Most calls are passed on to this dialog, which does the actual work on the resolved target.
	 */
	protected DataDialog<T> delegate;
	private final String title;
	private boolean hidden=false;
	/**
	 * Set once doAction has run, whether or not a target was chosen.
	 */
	private boolean executed=false;
	
	/**
	 * Erzeugt ein neues DelegatingTargetAction<br>
	 * Benötigt den DataDialog, an den weitergeleitet wird, sowie einen Text, welche Aktion hier ausgeführt werden soll
	 */
	protected DelegatingTargetAction(DataDialog<T> delegate, String title) {
		super(title);
		// The delegate is marked finished before it is wrapped, since this wrapper runs it.
		delegate.markFinished();
		this.delegate=delegate;
		this.title=title;
	}

	/**
	 * Turns the selection into one target; returns null unless exactly one element is selected.
	 */
	protected abstract T resolveTarget(V selectedValue);
	
	@Override
	public ActionTask getAction() {
		return delegate.getAction();
	}

	@Override
	public String getActionText() {
		return title;
	}
	
	@Override
	public JComponent createContent() {
		JComponent c=delegate.createContent();
		// When the delegate has no content the dialog stays hidden, and setVisible then does
		// nothing.
		if (c==null) hidden=true;
		return c;
	}
	
	@Override
	public void doAction() {
		// executed is set even when nothing was chosen; the delegate only runs with a selected
		// value.
		executed=true;
		if (value!=null)
			delegate.apply(resolveTarget(value));
	}

	@Override
	public String check(V selectedValue) {
		// The null check here gives the message for a wrong number of selected elements before the
		// delegate validates.
		T target=resolveTarget(selectedValue);
		if (target==null) return "Es muss genau 1 Element ausgewählt sein";
		else return delegate.check(target);
	}
	
	@Override
	public String getDetails() {
		return delegate.getDetails();
	}

	@Override
	public String getDisplayName() {
		return delegate.getDisplayName();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public String getSubtitle() {
		return delegate.getSubtitle();
	}

	@Override
	public String getErrorMessage() {
		if (value==null) return "Kein Zielobjekt gewählt.";
		else return delegate.getErrorMessage();
	}
	
	/**
	 * OK runs the delegate's own input checks (for instance the password rules of
	 * ChangeAccountPasswordDialog) on the resolved target. An ActionWrapper has no input of its
	 * own (no window, its value is handed on at doAction): this dialog's checks decide.
	 */
	@Override
	public boolean validateInput() {
		if (value == null || delegate instanceof ActionWrapper) return super.validateInput();
		failed = delegate.validateInput();
		return failed;
	}

	@Override
	public String getNotApplicableMessage() {
		return delegate.getNotApplicableMessage();
	}

	@Override
	public void addActionCanceledListener(CancelListener actionCanceledListener) {
		delegate.addActionCanceledListener(actionCanceledListener);
	}

	@Override
	public void addActionErrorListener(ErrorListener actionErrorListener) {
		delegate.addActionErrorListener(actionErrorListener);
	}

	@Override
	public void addActionFinishedListener(ActionFinishedListener actionFinishedListener) {
		delegate.addActionFinishedListener(actionFinishedListener);
	}

	@Override
	public void notifyActionCanceled(String message) {
		// Notifications reach the delegate's listeners first, then this dialog's own listeners.
		delegate.notifyActionCanceled(message);
		super.notifyActionCanceled(message);
	}

	@Override
	public void notifyActionError(String message, Throwable error) {
		delegate.notifyActionError(message, error);
		super.notifyActionError(message, error);
	}

	@Override
	public void notifyActionFinished() {
		delegate.notifyActionFinished();
		super.notifyActionFinished();
	}

	@Override
	public void setVisible(boolean v) {
		if (!hidden) super.setVisible(v);
	}
	
}
