/*
 * Edits the project name: doAction fills the field with the current name, getErrorMessage refuses
 * an empty one, and getAction returns a RenameProjectTask that reads the field when it runs.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class RenameProjectDialog extends ActionDialog
{
	private static final Logger logger = Logger.getLogger(RenameProjectDialog.class.getName());
	private JPanel panel;
	protected GenericTextField nameField;

	public RenameProjectDialog()
	{
		// The title is set after construction from getActionText.
		super("");
		setTitle(getActionText());
		}

	@Override
  public String getActionText()
  {
    return "Namen ändern";
  }

	@Override
  public @Nullable String getErrorMessage()
	{
		if (Stuff.isEmpty(nameField.getText(), true))
		{
			return "Das Projekt muss einen Namen haben.";
    }
		return null;
		}

  @Override
  public ActionTask getAction()
  {
    return new RenameProjectTask(this);
  }

  @Override
  public String getName()
  {
    return getActionText();
  }

  @Override
  public void doAction()
  {
  	nameField.setText(Application.getDatabase().getProjectName());
    nameField.requestFocusInWindow();
  }

  @Override
  public JComponent createContent()
  {
		if (panel == null)
		{
			// Built once; both size arguments come from getFieldWidth, which subclasses can
			// override.
			nameField = ComponentFactory.createSizedField(getFieldWidth(), getFieldWidth());
			panel = new ScrollablePanel();
			panel.add(ComponentFactory.createTextLabel("Name:"), new CC().alignX("right"));
			panel.add(nameField);
		}
		return panel;
	}

	protected int getFieldWidth()
	{
		return 60;
	}
}
