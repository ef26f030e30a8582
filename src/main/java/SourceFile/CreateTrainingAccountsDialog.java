/*
 * Asks how many training accesses to create and for a confirmation code, then runs
 * CreateTrainingAccountsTask. getErrorMessage accepts only a count of at least 1 and a code that
 * matches FillDataDialog.createConfirmCode under collated comparison. When the task finishes, the
 * names it collected are shown as an HTML list. check refuses to go on while any area named like
 * schulungN already exists.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Dialog creating training areas together with accounts of the same name.
 */
public class CreateTrainingAccountsDialog extends DataDialog
{
	public CreateTrainingAccountsDialog()
	{
		super("Schulungszugänge anlegen");
	}
	
	private static final Logger LOGGER = Logger.getLogger(CreateTrainingAccountsDialog.class.getName());
	
	/**
	 * Resets the number of accounts to create.
	 */
	@Override
	public void doAction()
	{
		countField.setInt(0);
	}

	private NumberField countField;
	private GenericTextField codeField;

	/**
	 * Builds the panel with the number of accounts and the confirmation code.
	 */
	@Override
	public JComponent createContent()
	{
		countField = GuiFactory.createIntegerField(5,null);

		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

		panel.add(GuiFactory.createLabel3("Es werden sowohl Teilbereiche mit den Namen \"schulungN\" bis \"schulungM\"<br>"
		        + "als auch Konten mit identischem Namen und leerem Passwort angelegt."), new CC().skip(1));

		panel.add(GuiFactory.createLabel2("Anzahl der Zugänge"));
		panel.add(countField);

		codeField = GuiFactory.createSizedField(4);
		panel.add(GuiFactory.createLabel2("Bewertungen-Füllen-Kode"));
		panel.add(codeField);
		
		return panel;
	}
	
	@Override
	public String getActionText()
	{
		return getName();
	}
	
	@Override
	public ActionTask getAction()
	{
		// The count is read when the task is built, so the value is the one that passed
		// getErrorMessage.
		CreateTrainingAccountsTask task = new CreateTrainingAccountsTask(countField.getInt());
		// The listener reads createdNames, which the task fills during execute.
		task.setFinishedListener(() ->
		{
			StringBuilder builder = new StringBuilder("<html>Folgende Teilbereiche sowie Konten wurden angelegt:<ul>");
			
			for (String name : task.createdNames)
			{
				builder.append(HtmlTags.wrapListItem(name));
			}

			builder.append("</ul></html>");
			GuiFactory.showTitledDialog("Angelegt", builder.toString());
		});
		return task;
	}

	@Override
	public String getName()
	{
		return "Schulungszugänge anlegen";
	}

	@Override
	public String getErrorMessage()
	{
		// Zero and negative counts are rejected.
		if(countField.getInt()<=0)
			return "Minimum 1";
		
		String input = codeField.getText();
		String code = FillDataDialog.createConfirmCode();
		// Comparison is collated, so input that the collator treats as equal to the code is
		// accepted.
		if(!Messages.equalsCollated(code, input))
			return "Sie haben einen ungültigen Kode angegeben.\nDen richtigen bekommen Sie bei ExampleCorp.";
		
		return null;
	}
	
	@Nullable
	public String checkNoTrainingAreas(List<Area2> areas)
	{
		// Archived and non-archived areas below the root are both searched; the result depends
		// only on these, not on the passed list.
		List<Area2> all = Area2.getDescendants(Area2.getRoot(), false, ArchiveFilterMode.ARCHIVED_AND_NON_ARCHIVED);
		
		for (Area2 area : all)
		{
			// The whole name must be "schulung" followed by at least one digit: schulung07
			// matches, schulung7a does not.
			if (area.getName6().matches("^schulung\\d+$"))
			{
				return "Neue Schulungszugänge können nur angelegt werden, wenn keine Schulungszugänge existieren.";
			}
		}
		
		return null;
	}
	
	@Override
	@Nullable
	public String check(Object areas)
	{
		// Unchecked cast; the caller must pass a List of Area2.
		return checkNoTrainingAreas((List<Area2>) areas);
	}

}
