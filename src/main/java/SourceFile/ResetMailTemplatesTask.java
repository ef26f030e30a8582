package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Resets a mail template to the matching predefined template
 *
 */
public class ResetMailTemplatesTask<T>
		extends ParameterizedAction
{
	/**
	 * Only predefined templates can be reset.
	 */
	private final TemplateType defaultType = TemplateType.PREDEFINED;

	/**
	 * Copies subject and content of the predefined template with the same name.
	 */
	@Override
	public void execute()
	{
		for (MailSettingConfig ps : MailTemplate.getAllPredefined())
		{
			// Templates are matched by name; if no predefined template has that name, nothing
			// changes.
			if (((MailTemplate) value).getName().equals(ps.getName()))
			{
				((MailTemplate) value).setSubject(ps.getDescription());
				((MailTemplate) value).setContent(ps.getKey());
				((MailTemplate) value).isClosed();
			}
		}
	}

	@Override
	public String getName()
	{
		return "E-Mail-Vorlagen zurücksetzen";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public String getImageIconName()
	{
		return "tb_reset_to_default";
	}

	/**
	 * Checks that the passed template is of the predefined type
	 *
	 * @param mailTemplate The template to check
	 * @return null if the template is valid, else an error message.
	 */
	@Nullable
	public String checkTemplates(MailTemplate mailTemplate)
	{
		if (mailTemplate.getType() != defaultType)
		{
			return "Mindestens eine der ausgewählten E-Mail-Vorlagen ist keine Programmvorlage.";
		}

		return null;
	}

	/**
	 * Delegates to {@link #checkTemplates(MailTemplate)}.
	 */
	@Override
	@Nullable
	public String check(Object p)
	{
		// Expects a MailTemplate; any other type throws ClassCastException.
		return checkTemplates((MailTemplate) p);
	}
}
