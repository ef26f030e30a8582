/*
 * Task, shown with a delayed progress dialog, that reloads the page list from either the
 * recognized files or the pending files. execute picks the list through isShowingRecFiles, passes
 * it with this task to setFileSource, copies it into a new list model, then applies that model on
 * the event dispatch thread and waits for it to finish.
 */
package SourceFile;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.DefaultListModel;

class ModeSwitchTask extends ActionTask
{
	ModeSwitchTask(RecoPanel p)
	{
		panel = p;
	}

	final RecoPanel panel;


	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}

	@Override
	public String getName()
	{
		return Messages.getString("reco.action.name.modeswitch");
	}

	@Override
	public void execute()
	{
		List<File> fileList = panel.isShowingRecFiles() ? panel.recFiles : panel.pendingFiles;

		panel.setFileSource(fileList, this);


		final DefaultListModel m = new DefaultListModel();
		for(File f : fileList)
			m.addElement(f);

		try
				{
					EventQueue.invokeAndWait(() -> {
						if(panel.eckenFrame != null)
							panel.eckenFrame.setVisible(panel.isShowingRecFiles());
						// The selection listener is detached while the model is replaced and
						// filtered, so the selection changes these calls cause do not reach it; it
						// is attached again afterwards.
						panel.pageList.removeListSelectionListener(panel.listSelectionListener);
						panel.pageList.setModel(m);
						panel.pageList.filterByText();
						panel.pageList.addListSelectionListener(panel.listSelectionListener);
					});
				}
		catch(InterruptedException | InvocationTargetException e)
				{
					RecoPanel.LOG.log(Level.SEVERE, "", e);
				}
	}
}
