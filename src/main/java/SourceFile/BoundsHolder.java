/*
 * Gives read and write access to an object's bounds as a DoubleRectangle.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

public interface BoundsHolder {
    public abstract DoubleRectangle getBounds();

    public abstract void setBounds(DoubleRectangle value);
}
