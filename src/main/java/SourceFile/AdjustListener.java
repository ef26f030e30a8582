/*
 * Callback stored in the editor's listener list; adjusted() runs when auto-adjust fires.
 */
package SourceFile;

import java.util.EventListener;

public abstract class AdjustListener implements EventListener
{
	protected abstract void adjusted();
}
