/*
 * Finish listener that sets the owning auto-save thread's last save time to the current clock
 * time.
 */
package SourceFile;

class TimestampListener implements ActionFinishedListener {
	final AutoSaveThread owner;

	TimestampListener(AutoSaveThread owner) {
		this.owner = owner;
	}

	@Override
	public void actionFinished() {
		owner.lastSaveTime = System.currentTimeMillis();
	}
}
