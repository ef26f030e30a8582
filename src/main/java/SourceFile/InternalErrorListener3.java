/*
 * Listener that passes the current project, wrapped by Evaluation.asList, as the parameter of a
 * new InternalErrorTask and runs that task through ActionRunner; the task's execute always throws
 * IllegalArgumentException.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InternalErrorListener3 implements ActionListener {
	InternalErrorListener3(MainWindow mainWindow) {
	}

	public void actionPerformed(ActionEvent event) {
		ParameterizedAction action = new InternalErrorTask(this);
		action.setParameter(Evaluation.asList(Application.getProject()));
		ActionRunner.run(action);
	}
}
