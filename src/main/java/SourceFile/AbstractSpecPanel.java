/*
 * Shows a MailSettingsPanel that the subclass's createView builds once. refresh copies
 * getMailSetting into it and shows validation errors, and reload writes the panel back into that
 * setting.
 */
package SourceFile;

import javax.swing.JComponent;

public abstract class AbstractSpecPanel extends AbstractView implements MailSettingHolder
{
	private MailSettingsPanel view;

	protected AbstractSpecPanel()
	{
	}

	protected abstract MailSettingsPanel createView();

	@Override
	protected JComponent createContent()
	{
		// createContent must run before refresh or reload, since both use the view created here;
		// later calls reuse the same view.
		if (view == null)
		{
			view = createView();
		}
		return view.getPanel();
	}

	@Override
	public String getFinishError()
	{
		return isShowErrorDialog();
	}

	@Override
	public String getTitleKey()
	{
		return null;
	}

	@Override
	public String getIconName()
	{
		return "specifications";
	}

	@Override
	public void refresh()
	{
		view.setValues(getMailSetting());
		view.showValidationErrors();
	}

	@Override
	public void reload()
	{
		view.applyTo(getMailSetting());
	}
}
