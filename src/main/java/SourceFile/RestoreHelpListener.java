/*
 * Shows a help dialog explaining that trash items are restored by dragging them into a question
 * catalogue on the left. It also states that only catalogues whose events are not online and have
 * no results yet accept them.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreHelpListener implements ActionListener
{
	RestoreHelpListener(TrashView trashView)
	{
		// nothing here
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		GuiFactory.showTitledDialog("Elemente aus dem Papierkorb wiederherstellen",
				"Markieren Sie die Elemente, die wiederhergestellt werden sollen und ziehen Sie diese nach links in den gewünschten Fragenkatalog. <br/><br/>"
						+ HtmlTags.wrapBold("Hinweis:")
						+ "<br/> Es kann nur in Kataloge verschoben werden, deren Veranstaltungen nicht online sind. Außerdem dürfen zu den Veranstaltungen auch noch keine Ergebnisse vorliegen.");
	}
}
