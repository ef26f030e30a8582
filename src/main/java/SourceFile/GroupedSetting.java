package SourceFile;

import java.util.List;

import javax.swing.JComponent;

/**
 * Base class for setting dialogs with more than one component.
 * <p>
 * To use this class, call {@link #initGroup(java.util.List)} in the constructor.
 */
public abstract class GroupedSetting<T> extends DataDialog<T>
{
	private SettingsGroup group;


	protected GroupedSetting(String title)
	{
		super(title);
	}


	/**
	 * Must be called before createContent, getErrorMessage or loadValues, or those throw
	 * IllegalStateException.
	 */
	protected void initGroup(List<SettingItem> settings)
	{
		group = new SettingsGroup();
		group.build(settings);
		build();
	}


	private void listNames()
	{
		if (group == null)
		{
			throw new IllegalStateException("not initialized");
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createContent()
	{
		listNames();
		return group.getPanel();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getErrorMessage()
	{
		listNames();
		return group.validate();
	}


	/**
	 * {@inheritDoc}
	 */
	public void loadValues()
	{
		listNames();
		group.load();
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean saveValues()
	{
		// Items are saved only when the input is valid.
		boolean ok = getErrorMessage() == null;
		if (ok)
		{
			group.save();
		}

		return ok;
	}
}
