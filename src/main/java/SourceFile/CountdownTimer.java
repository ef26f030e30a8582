package SourceFile;

/**
 * Leichtgewichtiger Timer, der den Editiermodus nach Ablauf der Zeit beendet
 * 
 */
class CountdownTimer extends Thread {
	/** Wann soll der Timer ablaufen? */
	private long endTime;
	
	/** Der Editor, dessen Bearbeitung beendet wird */
	final AbstractModelEditor owner;

	/**
	 * Erzeugt einen neuen Timer, der ablaufen wird nach der angegebenen Zeit (in Minuten!)
	 * 
	 * @param minutes
	 */
	CountdownTimer(AbstractModelEditor owner, int minutes) {
		this.owner = owner;
		// Minutes to milliseconds in long arithmetic, e.g. 5 gives 300000 ms; the 1000l avoids int
		// overflow.
		endTime = System.currentTimeMillis() + (minutes * 1000l * 60);
	}
	
	@Override
    public void run() {
		// Runs on its own thread and updates the label off the Swing event thread.
		long remaining = endTime - System.currentTimeMillis();
		
		owner.timerLabel.setText("Verbleibende Zeit: " + de.talvano.common.Stuff.formatSeconds(remaining / 1000));

		// Laufen, solange der endTime nicht angekommen ist...
		while (remaining > 0) {
			try {
				// Wakes at least once per second for the display, and sooner for the final
				// remainder.
				Thread.sleep(Math.min(1000, remaining));
			} catch (InterruptedException e) {
				// Nicht schlimm
			}

			remaining = endTime - System.currentTimeMillis();

			owner.timerLabel.setText("Verbleibende Zeit: " + de.talvano.common.Stuff.formatSeconds(remaining / 1000));
		}
		
		// Falls endTime über 0 ist, dann wird der Editiermodus beendet
		// Ausnahme ist, dass endTime auf 0 gesetzt wurde (TimerLabel wurde vorher gestoppt)
		if (endTime > 0) {		
    		owner.finishEditing(true);
		}
		
		// nur den eigenen Verweis entfernen, ein inzwischen gestarteter Timer bleibt erhalten
		if (owner.timer == this) {
			owner.timer = null;
		}
	}

	/**
	 * Beendet den Timer
	 */
	protected void cancel() {
		// Setting endTime to 0 makes remaining negative so the loop ends at the next wake-up, and
		// the check after it skips finishEditing.
		endTime = 0;
	}
}
