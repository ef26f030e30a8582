package SourceFile;

import javax.swing.JComponent;

/**
 * Shows button without further configuration dialog and executes it.
 */
public class ActionWrapper<T> extends DataDialog<T>
{

	private ParameterizedAction<T> wrapped;
	private String helpText;

	public ActionWrapper(ParameterizedAction<T> wrapped)
	{
		this(wrapped, null);
	}

	public ActionWrapper(ParameterizedAction<T> wrapped, String helpText)
	{
		super("");
		this.wrapped = wrapped;
		this.helpText = helpText;
		doAction();
	}

	/**
	 * Hands the value to the wrapped action, see {@link #apply(Object)}.
	 */
	public void setData(T value)
	{
		apply(value);
	}

	/**
	 * Same as {@link #setData(Object)}.
	 */
	public void setItems(T value)
	{
		apply(value);
	}

	/**
	 * Same as {@link #setData(Object)}.
	 */
	public void setPages(T value)
	{
		apply(value);
	}

	@Override
	public ActionTask getAction()
	{
		wrapped.apply(value);
		return wrapped;
	}

	@Override
	public String getActionText()
	{
		return helpText;
	}

	@Override
	public JComponent createContent()
	{
		return null;
	}

	@Override
	public void doAction()
	{
		// Nothing to fill in: the wrapper counts as accepted, so its runner starts the action.
		failed = true;
	}

	@Override
	public String check(T items)
	{
		return wrapped.check(items);
	}

	@Override
	public String getDetails()
	{
		return wrapped.getDescription();
	}

	@Override
	public String getDisplayName()
	{
		return wrapped.getTitle();
	}

	@Override
	public String getName()
	{
		return wrapped.getName();
	}

	@Override
	public String getErrorMessage()
	{
		if(value == null)
		{
			return "";
		}
		else
		{
			return wrapped.check(value);
		}
	}

	@Override
	public void setVisible(boolean visible)
	{

	}

	@Override
	public String getNotApplicableMessage()
	{
		return wrapped.getNotApplicableReason();
	}

	@Override
	public String getSubtitle()
	{
		return wrapped.getImageIconName();
	}
}
