/*
 * Shows response rates per wave or category. A ReturnRateTask over all surveys runs as the
 * pre-task, and when it finishes the view removes unused columns and then refreshes. The details
 * tab and the table model are created on first use and reused afterwards. Titles and the icon
 * follow whether the survey type is a category.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ReturnRateView extends BasePanel<ReturnRateTarget>
{
	static final Logger LOG = Logger.getLogger(ReturnRateView.class.getName());
	/**
	 * Bound to the database that is current when the view is constructed.
	 */
	final ReturnRateTask2 task = new ReturnRateTask(this, Application.getDatabase(), ReturnRateTask2.ALL_SURVEYS);
	private ReturnRateDetails rateTab;
	private SurveyResponseTableModel tableModel;

	public ReturnRateView()
	{
		super(DetailLevel.FULL);
		task.setFinishedListener(() -> refreshAndFocus());
	}

	@Override
	protected void refreshAndFocus()
	{
		// Runs before the base refresh, so that refresh works on the reduced columns.
		removeUnusedColumns();
		super.refreshAndFocus();
	}

	@Override
	protected String isShowErrorDialog()
	{
		return getFinishError();
	}

	@Override
	public ActionTask getPreTask()
	{
		return task;
	}

	@Override
	protected List<ObservableTab<ReturnRateTarget>> onEnter()
	{
		if (rateTab == null)
		{
			rateTab = new ReturnRateDetails(this);
		}
		return List.of(rateTab);
	}

	@Override
	protected AbstractDataTableModel<ReturnRateTarget> onLeave()
	{
		if (tableModel == null)
		{
			tableModel = new SurveyResponseTableModel(this);
		}
		return tableModel;
	}

	@Override
	public String getFinishError()
	{
		return ReturnRateTarget.getPerspectiveLabel();
	}

	@Override
	public String getTitleKey()
	{
		return "Rücklauf der " + ReturnRateTarget.getPerspectiveLabel();
	}

	@Override
	public String getIconName()
	{
		return Application.getDatabase().getSurveyType().isCategory() ? "categories" : "waves";
	}

	@Override
	public String getAction()
	{
		return null;
	}

	@Override
	protected AbstractModelEditor<ReturnRateTarget> getTitle()
	{
		return null;
	}

	@Override
	protected void showItem(@NotNull ReturnRateTarget returnRateTarget)
	{

	}

	@Override
	protected void setData(@NotNull ReturnRateTarget returnRateTarget)
	{

	}

	@Override
	protected void getHeaderText()
	{
		// Uses the model created by onLeave, which must have run first.
		tableModel.loadRows();
	}
}
