/*
 * Course view on BasePanel. onLeave lazily creates the one OnlineAppTableModel, and getHeaderText
 * fills it with all courses of the current database. getExtraActions offers one email section
 * holding a RemindLaggardDialog for a single selected course. No editor or tab list is supplied,
 * and the selection callbacks do nothing.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class OnlineViewPanel extends BasePanel<Course>
{
	private OnlineAppTableModel model;
	protected List<DataSection<List<Course>>> sections;

	@Override
	protected AbstractDataTableModel<Course> onLeave()
	{
		// Created once and reused, so all later calls share the same model.
		if (model == null)
			model = new OnlineAppTableModel();

		return model;
	}

	@Override
	protected void getHeaderText()
	{
		// model is set only by onLeave, so this must run after onLeave.
		model.setRows(Application.getDatabase().getCourses());
	}

	@Override
	protected AbstractModelEditor<Course> getTitle()
	{
		return null;
	}

	@Override
	protected void showItem(Course selectedItem)
	{

	}

	@Override
	protected void setData(Course selectedItem)
	{

	}

	@Override
	protected List<ObservableTab<Course>> onEnter()
	{
		return null;
	}

	@Override
	protected List<DataSection<List<Course>>> getExtraActions()
	{
		// Built once and cached in the field, so every later call returns the same list.
		if (sections == null)
		{
			sections = new ArrayList<>();
			List<DataDialog<List<Course>>> singleAction = new ArrayList<>();

			singleAction.add(new SingleSelectionItem(this, new RemindLaggardDialog()));

			sections.add(new SectionGroup<List<Course>>(ActionType.EMAIL, singleAction));

		}

		return sections;
	}

	@Override
	protected String isShowErrorDialog()
	{
		return Messages.getString("questorpro.apponlineview.ti");
	}

	@Override
	public String getFinishError()
	{
		return Messages.getString("questorpro.apponlineview.bt");
	}

	@Override
	public String getIconName()
	{
		return "online";
	}

	@Override
	public String getAction()
	{
		// Returns the same localized title as isShowErrorDialog.
		return isShowErrorDialog();
	}

	@Override
	public String getTitleKey()
	{
		return "";
	}
}
