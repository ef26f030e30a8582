package SourceFile;

import java.util.EventListener;

/** Allows to observe position changes.
 */
public interface PositionListener extends EventListener {

	/** The position has changed.
	 * 
	 * @param x x coordinate of the new position
	 * @param y y coordinate of the new position
	 */
	public void positionChanged(final int x, final int y);
}
