/*
 * Editor form for a one-off test mail job, with a recipient field and an execution time picker.
 * The job config is a flat string map holding a fixed subject and the recipient; getTitle writes
 * it and applyJobSettings reads it back through MailKeys. The mail setting is supplied from
 * outside through setConfig, and addTabs clears the time picker. create returns the dialog that
 * hosts this form.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestMailForm extends JobEditorPanel
{
	/**
	 * Built once per form from the product name, version and installation.
	 */
	private final String subjectText = "Test-E-Mail von " + ProductInfo.getProductName() + " " + ProductInfo.getVersion() + " " + ProductInfo.getInstallation();
	private JTextField recipientField;
	private TestMailTimeForm timeField;
	private MailSetting mailConfig;

	@Nullable
	@Override
	public String getValidationError()
	{
		String base = super.getValidationError();

		if (base != null)
			return base;

		String text = recipientField.getText();

		// Blankness is checked before format, so an empty field gets its own message.
		if (Stuff.isBlank(text))
			return "Es wurde kein Empfänger angegeben.";

		if (!Stuff.isValidEmail(text))
			return "Die angegebene E-Mail-Adresse ist ungültig.";

		if (getStartTime() == null)
			return "Es wurde kein Ausführungszeitpunkt gewählt.";

		return null;
	}

	@Override
	protected void applyJobSettings(ServerJob job)
	{
		timeField.setValue(job.getNextCollect());

		// A missing recipient key yields an empty field instead of null.
		Map<String, String> config = Stuff.parseMap(job.getConfig());
		recipientField.setText(getOrEmpty(config, MailKeys.recipientKey));
	}

	/**
	 * Overridden with no body, so the base implementation does not run; this form's rows are added
	 * in addExtras.
	 */
	@Override
	protected void addFields()
	{

	}

	@NotNull
	private static String getOrEmpty(Map<String, String> config, String recipientKey)
	{
		if (config.containsKey(recipientKey))
			return config.get(recipientKey);

		return "";
	}

	@Override
	protected String getTitle()
	{
		// Returns the config map string, not a title, built from the fixed subject and the current
		// recipient text.
		return Stuff.formatMap(Map.of(MailKeys.subjectKey, subjectText, MailKeys.recipientKey, recipientField.getText()));
	}

	@Override
	protected MailSetting getSchedule()
	{
		return mailConfig;
	}

	@Override
	protected void addExtras()
	{
		recipientField = GuiFactory.createTextField(100);
		addRow("Empfänger", recipientField);

		timeField = new TestMailTimeForm();
		addRow("Ausführungszeitpunkt", timeField);
	}

	@Override
	protected Instant getStartTime()
	{
		// Converts the picker's Date to an Instant, or returns null when it holds none.
		return Optional.ofNullable(timeField.getValue()).map(Date::toInstant).orElse(null);
	}

	public void setConfig(MailSetting mailConfig)
	{
		this.mailConfig = mailConfig;
	}

	public void addTabs()
	{
		// The cast selects the Date overload of setValue for the null argument; updateLabel then
		// refreshes the display.
		timeField.setValue((Date) null);
		timeField.updateLabel();
	}

	public static DataDialog<MailSetting> create()
	{
		return new TestMailType();
	}
}
