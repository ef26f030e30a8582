/*
 * Creates one user account from the values in the model panel, which is a NewAreaEditor in the Pro
 * edition and a NewUserPasswordPanel otherwise. The account is assigned to the areas chosen in a
 * sorted selection panel. getErrorMessage lets the model validate that selection. create builds
 * and saves the user, may also create an area named after the user, and then fires a data change
 * event. afterSave clears the chosen areas for the next account.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JComponent;

import lombok.SneakyThrows;

import net.miginfocom.layout.CC;

public class CreateNewAccountsDialog extends BaseCreateDialog<User, NewUserPasswordPanel>
{
	public CreateNewAccountsDialog()
	{
		super("Neue Konten anlegen", Initializer.isQuestorPro() ? new NewAreaEditor() : new NewUserPasswordPanel());
	}
	
	@Override
	protected JComponent createExtraPanel()
	{
		areaSelector = AssignmentPanels.<Area2> createSortedPanel();
		
		ScrollablePanel panel = new ScrollablePanel();

		SwingHelpers.addHeading(panel, Messages.getString("createuserview.areas"));
		
		areaSelector.setPreferredSize(null);
		panel.add(areaSelector, new CC().grow());
		
		return panel;
	}
	
	@Override
	protected void afterSave()
	{
		// reset assignments
		areaSelector.assignItems(List.of());
	}
	
	private AssignmentPanel2<Area2> areaSelector;
	
	@Override
	public String getErrorMessage()
	{
		return model.validate(areaSelector.getSelectedItems());
	}

	@Override
	@SneakyThrows
	protected String create(ProgressReporter2 reporter)
	{
		User newUser = User.createFrom(model.buildUser());
		// A missing user id means creation failed; @SneakyThrows lets the checked DataException
		// leave without being declared.
		if (newUser.getUserId() == null)
			throw new DataException("Konnte Konto nicht anlegen");

		List<Area2> selectedAreas = areaSelector.getSelectedItems();

		if(model.isLoginEditable())
		{
			// An area with the user's name is created in the project and added to the chosen
			// areas. Its hidden and mail-log flags come from the model.
			Area2 fach = Area2.create(newUser.getName13(), Application.getProject());
			fach.setHidden(model.isNameEditable());
			fach.setMailLog(model.isAreaEditable());
			fach.save();
	
			selectedAreas.add(fach);
		}
		
		newUser.updateFachs(selectedAreas);
		newUser.save();

		DataChangeDispatcher.dispatch(DataChangeEvent.create());
		
		// The new user's name is the result that the base dialog receives.
		return newUser.getName13();
	}
}
