/*
 * Loops without end, reporting progress every 100 ms. It stops only when the action is cancelled
 * or the thread is interrupted, and the percent wraps back to 0 after 100.
 */
package SourceFile;

/**
 * Expert menu action for trying out the progress dialog: it runs until it is cancelled, its
 * progress going round from 0 to 100 percent.
 */
class InfiniteAction extends ActionTask {

	@Override
	public void execute() {
		int percent = 0;
		while (true) {
			checkCanceled();
			fireProgress(percent, getName(), percent + " %");
			// Modulo 101 lets 100 itself be shown before wrapping: 99, then 100, then 0.
			percent = (percent + 1) % 101;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it, then ends the
				// action.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public String getName() {
		return "Die unendliche Aktion";
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
