package SourceFile;

/**
 * Task zur Erweiterung des Lock.
 */
class RequestTask extends ActionTask {
	/** Reference to owner. */
	final LockMonitorThread owner;

	/**
	 * Ctor.
	 * @param owner Reference to owner.
	 */
	public RequestTask(LockMonitorThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {

		// Holds the monitor lock so that lastLock cannot be swapped by the poll loop during the
		// extend-and-reread.
		synchronized (LockMonitorThread.lock) {
			if (owner.lastLock == null)
				return;
			try {
				// The lock is extended first and then read back, so lastLock holds the lock with
				// the extended time.
				LockDao.extendLock(owner.lastLock);
				owner.lastLock = LockDao.getCurrentLock();
			} catch (LockException e) {
				// ignored, the monitor thread checks the lock again
			}
		}
	}

	@Override
	public String getName() {
		return "Anfrage bearbeiten";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
