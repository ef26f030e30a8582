/*
 * Menu listener that queues a new InternalErrorAction2 on every activation; neither constructor
 * uses its argument.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InternalErrorListener2 implements ActionListener {

	InternalErrorListener2(DatabaseWindow window) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		ActionRunner.enqueueAction(new InternalErrorAction2(this));
	}
}
