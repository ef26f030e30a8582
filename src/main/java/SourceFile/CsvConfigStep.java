package SourceFile;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Show the option to select the charset and the CSV delimiters in import
 *
 * @param <T> The model receiving the delimiter pair and the charset.
 */
public class CsvConfigStep<T extends WizardModel & CharPairListener & ItemListener2>
		extends WizardStep<T>
{
	// logging support
	private static final Logger LOGGER = Logger.getLogger(CsvConfigStep.class.getName());
	protected ScrollablePanel panel;
	private JLabel label;
	private ValueComboBox2 charsetBox;
	private CsvDelimiterPanel csvOptions;

	/**
	 * Returns the dialog title.
	 *
	 * @return the dialog title.
	 */
	@Override
	public String getTitle()
	{
		return Messages.getString("choosecsvconfig");
	}

	/**
	 * This implementation loads the stored data from preferences.
	 */
	@Override
	public void onEnter()
	{
		// Builds the panel first so that csvOptions exists before the preferences are loaded.
		if (this.panel == null)
		{
			createComponent();
		}

		// show the current settings
		this.csvOptions.loadFromPreferences();
	}

	/**
	 * Create the data panel
	 *
	 * @return The single panel
	 */
	@Override
	public Component createComponent()
	{
		if (this.panel == null)
		{
			this.panel = new ScrollablePanel();
			this.label = GuiFactory.createLabel2("Zeichensatz");
			this.charsetBox = new ValueComboBox2();
			this.panel.add(this.label, new CC().alignX("right"));
			this.panel.add(this.charsetBox, new CC().alignX("left").wrap());

			this.csvOptions = new CsvDelimiterPanel();
			this.csvOptions.layoutInto(this.panel);
		}

		return this.panel;
	}

	/**
	 * Validate the currently selected data
	 *
	 * @return an error text or null.
	 */
	@Override
	public String getErrorMessage2()
	{
		String error = this.csvOptions.getValidationError();

		if (error != null)
		{
			return error;
		}

		return null;
	}

	/**
	 * Transfer the final data to the model and store them to preferences.
	 *
	 * @return null
	 */
	@Override
	public ActionTask getAction()
	{
		// Delimiters go to the model and to the preferences, and then the charset is set.
		this.data.setDelimiters(this.csvOptions.getColumnDelimiter(), this.csvOptions.getTextDelimiter());
		this.csvOptions.saveToPreferences();
		this.data.setCharset(this.charsetBox.getSelectedValue());

		return null;
	}
}
