package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NonNls;

/**
 * Query a file name pattern allowing some variables.
 *
 */
public abstract class FileNamePatternStep2<T extends WizardModel & StringListener>
		extends WizardStep<T>
{
	private static final Logger LOGGER = Logger.getLogger(FileNamePatternStep2.class.getName());
	private JPanel panel;
	private GenericTextField patternField;
	@NonNls
	protected String pattern;

	/**
	 * The configuration key to load
	 *
	 * @param configKey
	 * 		the configuration key
	 */
	protected FileNamePatternStep2(@NonNls String configKey)
	{
		// The field holds the configuration key, not the pattern text itself.
		this.pattern = configKey;
	}

	@Override
	public void onEnter()
	{
		if (panel == null)
		{
			createComponent();
		}

		// A stored pattern wins; the default name is used only when none is stored or it is empty.
		String recentPattern = Config.getValue(pattern);

		if (Stuff.isNullOrEmpty(recentPattern))
		{
			recentPattern = getDefaultName();
		}
		patternField.setText(recentPattern);
	}

	@Override
	public String getTitle()
	{
		return "Dateinamensmuster wählen";
	}

	/**
	 * Check the pattern with the provided variable names
	 *
	 * @return the error message
	 */
	@Override
	public String getErrorMessage2()
	{
		String text = patternField.getText();

		// Patterns made only of whitespace are rejected.
		if (text.trim().isEmpty())
		{
			return "Das Muster darf nicht leer sein.";
		}

		StringBuffer sb = new StringBuffer();
		List<String> variables = new ArrayList<>();

		// The allowed variables are the values for all the names the subclass provides.
		for (String v : getVariableNames())
		{
			variables.addAll(Messages.getDdValues(v));
		}

		// Adds the invalid variables to the buffer after the heading text and returns true if any
		// were found.
		if (Stuff.hasInvalidVariables(false, text, "Das Muster enthält folgende ungültige Variablen:", sb, variables))
		{
			return sb.toString();
		}

		return null;
	}

	/**
	 * Get an optional default name.
	 * This method is called if no pattern is stored.
	 *
	 * @return the default name or null
	 */
	protected String getDefaultName()
	{
		return null;
	}

	/**
	 * @return the names whose values the pattern may use
	 * @see Messages#getDdValues(String)
	 */
	protected abstract List<String> getVariableNames();

	/**
	 * Get simple help text
	 *
	 * @return the text or null
	 */
	protected abstract String getHelpText();

	/**
	 * Get an optional help component
	 *
	 * @return the help
	 */
	protected abstract UsageProvider getHelpComponent();

	/**
	 * Ensure the value is updated in the configuration
	 *
	 * @return null
	 */
	@Override
	public ActionTask getAction()
	{
		// Saves the pattern for the next visit and passes it to the model; the step runs no task.
		Config.setValue(pattern, patternField.getText());
		data.onStringChanged(patternField.getText());
		return null;
	}

	/**
	 * Create GUI
	 *
	 * @return the GUI
	 */
	@Override
	public Component createComponent()
	{
		if (panel == null)
		{
			panel = new ScrollablePanel();

			String helpText = getHelpText();
			UsageProvider usage = getHelpComponent();
			patternField = GuiFactory.createSizedField2(30);

			// A help button is added only when help exists, and plain help text takes priority
			// over the usage component.
			if (helpText != null || usage != null)
			{
				// split(2) places the field and the button in the same cell.
				panel.add(patternField, new CC().split(2));
				JButton button;
				if (helpText != null)
				{
					button = GuiFactory.createButton("Hilfe zum Dateinamensmuster", helpText);
				}
				else
				{
					button = GuiFactory.createUsageButton("Hilfe zum Dateinamensmuster", usage);
				}
				panel.add(button, new CC().tag("right"));
			}
			else
			{
				panel.add(patternField);
			}

		}
		return panel;
	}
}
