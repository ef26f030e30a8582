package SourceFile;

import de.talvano.zensus.gui.KlausMain;

public class InvokeRunnable implements Runnable {
    final ScanInputFileSetting owner;

    @Override
    public void run() {
        owner.choose();
    }

    /**
     * The KlausMain argument is not stored; run() only opens the file chooser.
     */
    public InvokeRunnable(KlausMain klausMain, ScanInputFileSetting owner) {
        this.owner = owner;
    }
}
