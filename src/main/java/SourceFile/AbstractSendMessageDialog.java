/*
 * Base for push-message dialogs that builds one panel with a label and a 60-column message field,
 * and blocks sending while the current evaluation has no Firebase key. Subclasses supply getTitle,
 * which is also used as the name and action text, and a getAction that reads messageField.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractSendMessageDialog<T> extends DataDialog<T>
{
	private ScrollablePanel panel;
	protected GenericTextField messageField;

	public AbstractSendMessageDialog()
	{
		super("Push-Nachricht senden");
	}

	@Nullable @Override
	public String check(T selection)
	{
		// The selection is ignored here: only the key for the current evaluation decides, so
		// subclasses call this after their own recipient checks.
		if (Stuff.isNullOrEmpty(AppSettingsRegistry.firebaseKey.getKeyFor(Evaluation.getCurrent())))
		{
			return AppSettingsRegistry.firebaseKey.getDescription() + " muss von der Koordination konfiguriert werden.";
		}
		return null;
	}

	@Nullable
	@Override public String getErrorMessage()
	{
		if (Stuff.isNullOrEmpty(AppSettingsRegistry.firebaseKey.getKeyFor(Evaluation.getCurrent())))
			return "Push-Nachricht kann nicht versandt werden. Grund: " + AppSettingsRegistry.firebaseKey.getDescription() +
				" muss von der Koordination konfiguriert werden.";
		return null;
	}

	@Override public ActionTask getAction()
	{
		return null;
	}

	public String getTitle()
	{
		return null;
	}

	@Override public String getName()
	{
		return getTitle();
	}

	@Override public void doAction()
	{
		// Each doAction empties the field, so a reopened dialog starts with a blank message while
		// the panel itself is reused.
		messageField.setText("");
	}

	@Override public String getActionText()
	{
		return getTitle();
	}

	@Override public JComponent createContent()
	{
		// messageField stays null until this first call, so subclass getAction implementations
		// that read it need the content to have been created.
		if (panel == null)
		{
			panel = new ScrollablePanel();
			panel.add(GuiFactory.createLabel2("Push-Nachricht:"));
			messageField = new GenericTextField(60, null);
			panel.add(messageField);
		}
		return panel;
	}
}
