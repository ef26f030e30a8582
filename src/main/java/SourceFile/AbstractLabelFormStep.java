package SourceFile;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Base page for a form group with labels and number spinners
 *
 */
public class AbstractLabelFormStep<T extends WizardModel>
		extends WizardStep<T>
{
	/**
	 * Labels and fields are parallel lists that must match by index; addField keeps them in step.
	 */
	private Vector<JLabel> labels;
	private Vector<SpinnerField> fields;
	private String title;
	private String heading;

	public AbstractLabelFormStep(String title)
	{
		this.title = title;
		labels = new Vector<>();
		fields = new Vector<>();
	}

	/**
	 * Append a new field to the form page
	 *
	 * @param text
	 * 		The field text in the left of the screen
	 * @param lowerBound
	 * 		The lower bound for the spinner
	 * @param upperBound
	 * 		The upper bound for the spinner
	 * @param initial
	 * 		The initial spinner value
	 */
	public void addField(String text, int lowerBound, int upperBound, int initial)
	{
		labels.add(GuiFactory.createLabel2(text));
		fields.add(GuiFactory.createNumberSpinner(initial, lowerBound, upperBound, null));
	}

	@Override
	public Component createComponent()
	{
		// Two columns: the labels on the right, the spinners beside them.
		ScrollablePanel p = new ScrollablePanel(new LC().fill().wrapAfter(2));

		if (heading != null)
		{
			// The heading spans both columns and is followed by a larger gap.
			p.add(GuiFactory.createLabel2(heading), new CC().gapBottom("unrel").spanX());
		}

		for (int i = 0; i < labels.size(); i++)
		{
			JLabel l = labels.elementAt(i);
			SpinnerField f = fields.elementAt(i);
			p.add(l, new CC().alignX("right"));
			p.add(f.getSpinner());
		}

		return p;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	/**
	 * In default implementation of a simple form page, no error exists
	 *
	 * @return null
	 */
	@Override
	public String getErrorMessage2()
	{
		return null;
	}

	/**
	 * In default implementation of a simple form page, no action exists
	 *
	 * @return null
	 */
	@Override
	public ActionTask getAction()
	{
		return null;
	}

	/**
	 * Get the first field value
	 *
	 * @return the first field value or -1
	 */
	public int getFirstFieldWidth()
	{
		// The name says width, but this returns the value of the first spinner, or -1 when there
		// are no fields.
		if (!fields.isEmpty())
		{
			return fields.elementAt(0).getInt();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Set an optional heading describing the options in this step
	 * @param description The description
	 */
	public void setHeading(String description)
	{
		// Call this before createComponent, which reads the heading. The text is wrapped as HTML
		// with a blank paragraph after it.
		this.heading = "<html>" + description + "<p>&nbsp;</p></html>";
	}
}
