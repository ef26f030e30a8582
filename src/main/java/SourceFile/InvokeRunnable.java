package SourceFile;

import de.talvano.zensus.gui.KlausMain;

public class InvokeRunnable implements Runnable {
    final FileChooserField owner;

    @Override
    public void run() {
        owner.update();
    }

    /**
     * The KlausMain argument is not stored; run() only refreshes the field.
     */
    public InvokeRunnable(KlausMain klausMain, FileChooserField owner) {
        this.owner = owner;
    }
}
