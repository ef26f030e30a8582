package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an action for each of the selected items.
 */
public class MultiItemAction<T> extends ParameterizedAction
{
	private static final Logger logger = Logger.getLogger(MultiItemAction.class.getName());
	private ParameterizedAction<T> action;
	private Formatter formatter;

	/**
	 * Creates a new action, don't forget to {@link #setAction(ParameterizedAction) initialize}.
	 */
	public MultiItemAction()
	{
	}

	/**
	 * Creates new action with the selected {@link ParameterizedAction}.
	 *
	 * @param action action to run multiple times
	 */
	public MultiItemAction(ParameterizedAction<T> action)
	{
		setAction(action);
	}

	/**
	 * Sets action to run multiple times.
	 *
	 * @param action action to run
	 */
	protected void setAction(ParameterizedAction<T> action)
	{
		init(action, Formatter.DEFAULT);
	}

	/**
	 * Sets action to run multiple times.
	 *
	 * @param action    action to run
	 * @param formatter formatter used to get a string for progress display
	 */
	private void init(ParameterizedAction<T> action, Formatter formatter)
	{
		this.action = action;
		this.formatter = formatter;
	}

	@Override
	public void execute() throws DataException
	{
		String error = checkApplicable((List<T>) value);
		if(error != null)
		{
			logger.log(Level.SEVERE, "Not applicable but called, reason: " + error);
			throw new DataException(error);
		}
		int length = ((List) value).size();
		int i = 0;
		for(Object item : (List) value)
		{
			checkCanceled();
			String progress = formatter.format(item);
			progress = Stuff.abbreviate(progress, 40);
			fireProgress(i++, length, action.getName(), progress);

			action.apply((T) item);
			action.preExecute();
			action.execute();
		}

		action.fireFinishedEvent();
	}

	@Override
	public String getTitle()
	{
		return action.getTitle();
	}

	@Override
	public String getName()
	{
		return action.getName();
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable()
	{
		return true;
	}

	@Override
	public String getDescription()
	{
		return getName();
	}

	@Override
	public String getImageIconName()
	{
		return action.getImageIconName();
	}

	@Override
	public String getNotApplicableReason()
	{
		return action.getNotApplicableReason();
	}

	public String checkApplicable(List<T> items)
	{
		if(items.isEmpty())
		{
			return getNotApplicableReason();
		}
		for(Object item : items)
		{
			String reason = action.check((T) item);
			if(reason != null)
			{
				return reason;
			}
		}
		return null;
	}

	@Override
	public String check(Object items)
	{
		return checkApplicable((List<T>) items);
	}

}
