/*
 * Defines the task run when another user's lock request is accepted, shown with no progress
 * dialog.
 */
package SourceFile;

/**
 * Task run when the user agrees to another user's request for the lock: the session ends at once,
 * which releases this client's locks, instead of waiting for the forced logout.
 */
class RequestAcceptTask extends ActionTask {
	/** Reference to owner. */
	final LockMonitorThread owner;

	/**
	 * Ctor.
	 * @param owner Reference to owner.
	 */
	RequestAcceptTask(LockMonitorThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		// The owner's last lock is read while holding the shared LockMonitorThread.lock. With no
		// lock held nothing happens, and the message call runs after the lock is released.
		synchronized (LockMonitorThread.lock) {
			if (owner.lastLock == null)
				return;
		}
		Application.showMessage(0);
	}

	@Override
	public String getName() {
		return "Anfrage zustimmen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
