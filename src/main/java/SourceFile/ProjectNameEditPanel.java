/*
 * The base project editor, holding one name field. init creates the field, buildContent lays it
 * out, applyValue loads an Evaluation's name and area, getErrorMessage requires a name, and
 * applyTo writes the name back. The subclass extends each step by calling super first.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectNameEditPanel extends AbstractModelEditor<Evaluation>
{

	private GenericTextField nameField;
	Area2 mapping;

	@Override
	public void initComponents() {
		nameField.setText(null);
	}

	@Override
	protected void buildContent(JPanel pnl) {

		pnl.add(GuiFactory.createLabel2("Name:"));
		pnl.add(nameField);

	}

	@Override
	public void init()
	{
		nameField = GuiFactory.createSizedField(60, 60, this);
	}

	@Override
	public void applyValue(Evaluation project)
	{
		// The text is set between setEnabledFlag(false) and setEnabledFlag(true), the bracket used
		// for programmatic changes.
		setEnabledFlag(false);
		nameField.setText(project.getName());
		// The area is kept in a package-private field for use outside this class.
		mapping = project.getArea();
		setEnabledFlag(true);
	}


	@Override
	public String getTitle() {
		return "Projekt";
	}

	@Override
	public String getErrorMessage()
	{
		return Stuff.checkRequired(nameField.getText(), "Name");
	}

	public GenericTextField getNameField() {
		return nameField;
	}

	@Override
	public JComponent getFocusComponent() {

		return nameField;
	}

	@Override
	public void setEditingInProgress(boolean editInProgress) {
		super.setEditingInProgress(editInProgress);

		nameField.setEditable(editInProgress);
	}

	public void applyTo(Evaluation project)
	{
		project.setName(nameField.getText());
	}

}
