package SourceFile;

/**
 * Convenience for one field form step
 *
 */
public class SingleFieldFormStep<T extends WizardModel>
		extends AbstractLabelFormStep<T>
{
	/**
	 * Constructor setting one spinner in a form panel
	 *
	 * @param title
	 * 		The dialog title
	 * @param label
	 * 		The text in the left of the page
	 * @param from
	 * 		The first possible value in the spinner
	 * @param to
	 * 		The last possible value in the spinner
	 */
	public SingleFieldFormStep(String title, String label, int from, int to)
	{
		// The initial value is the lower bound.
		this(title, label, from, to, from);
	}

	/**
	 * Constructor setting one spinner in a form panel
	 *
	 * @param title
	 * 		The dialog title
	 * @param label
	 * 		The text in the left of the page
	 * @param from
	 * 		The first possible value in the spinner
	 * @param to
	 * 		The last possible value in the spinner
	 * @param value
	 * 		The initial value
	 */
	public SingleFieldFormStep(String title, String label, int from, int to, int value)
	{
		super(title);
		addField(label, from, to, value);
	}
}
