/*
 * Reloads application data: it clears every registered clearable cache, invalidates the caches of
 * all courses when a database is present, and repaints the main window.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.GraphicsEnvironment;

public class ReloadDataTask extends ParameterizedAction<Object> {


	
	@Override
	public void execute() {
		ClearableRegistry.clearAll();
		if (Application.hasDatabase())
			for (Course exam : Application.getDatabase().getAllCourses())
				exam.invalidateCaches();
		// Headless or restricted runs stop before the repaint.
		if(GraphicsEnvironment.isHeadless() || Initializer.isRestricted())
			return;
		
		Application.getMainFrame().repaint();
	}

	@Override
	public String getName() {
		return Messages.getString("reloadables.reload.data");
	}


	@Override
	public String getDescription() {
		return Messages.getString("reloadables.synchronize.database");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
	
	@Override
	public String check(Object value) {
		return null;
	}

}
