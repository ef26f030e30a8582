/*
 * Counts key-char-27 presses and calls ActionRunner.informProgressDisplay after five quick ones,
 * consuming every key event.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class EscapeKeyListener2 implements KeyListener
{
	final ProgressPanel owner;
	
	EscapeKeyListener2(ProgressPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void keyTyped(KeyEvent e)
	{
		if (e.getKeyChar() == 27)
		{
	    	long curTime = System.currentTimeMillis();

			// The counter and timestamp live on ProgressPanel. A press 200 ms or more after the
			// previous one restarts the count at 1; otherwise the count grows, so state 4 plus one
			// quick press reaches 5, triggers, and resets to 0.
			if (owner.lastUpdate != 0 && owner.lastUpdate <= curTime - 200)
			{
				// more than 200 ms no escape. reset escape counter
				owner.state = 1;
				owner.lastUpdate = curTime;
			}
			else
			{
				owner.state++;
				
				if (owner.state == 5)
				{
					owner.state = 0;
					ActionRunner.informProgressDisplay();
				}
				owner.lastUpdate = curTime;
			}			
		}
		e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		e.consume();
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		e.consume();
	}
}
