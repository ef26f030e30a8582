package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Base page for a summary at end of wizard
 *
 */
public abstract class AbstractSummaryStep<T extends WizardModel>
		extends WizardStep<T>
{
	private static final Logger LOGGER = Logger.getLogger(AbstractSummaryStep.class.getName());
	ScrollablePanel contentPanel;
	private JEditorPane summaryPane;
	private JEditorPane detailPane;
	private IconButton detailsButton;

	@Override
	public CC getLayoutConstraints()
	{
		// Width and height are given as minimum, preferred and maximum pixels.
		return new CC().push().grow().width("350:600:2000").height("200:400:900");
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("abstractsummarystep.ti");
	}

	@Override
	public boolean isVisibleOnEnter()
	{
		// The summary page is not shown on entry; its content is filled in onEntered.
		return false;
	}

	/**
	 * Shows the summary text and, if details are shown, starts generating them.
	 */
	@Override
	public void onEntered()
	{
		summaryPane.setText(getSummaryText());
		boolean showsDetails = showsDetails();
		detailsButton.setVisible(showsDetails);

		if (showsDetails)
		{
			// The button stays disabled until showDetails receives a text that is not empty.
			detailsButton.setEnabled(false);
			// generate details in the background
			ActionRunner.enqueueAction(new SummaryTask(this));
		}
	}


	/**
	 * Set this panel content
	 * {@inheritDoc}
	 */
	@Override
	public Component createComponent()
	{
		if (contentPanel == null)
		{
			contentPanel = new ScrollablePanel(
					new LC().hideMode(3).fill().pack("500:pref:1200", "400:pref:600"));
			summaryPane = new HtmlPane("");
			JScrollPane summaryScrollPane = GuiFactory.createScrollPane(summaryPane);
			summaryScrollPane.setBorder(null);
			contentPanel.add(summaryScrollPane, new CC().grow().push());

			detailPane = new HtmlPane("");
			JScrollPane detailPaneScroll = GuiFactory.createScrollPane(
					detailPane);
			detailPaneScroll.setBorder(null);
			// The detail scroll pane is not added to the panel; it appears only in the dialog
			// opened by the details button.
			detailPaneScroll.setPreferredSize(UiConstants.XLARGE_DIALOG_SIZE);
			detailsButton = GuiFactory.createButton("Details");
			detailsButton.addActionListener(new DetailsButtonListener(this, detailPaneScroll));
			contentPanel.add(detailsButton, new CC().newline().spanX());

			detailsButton.setVisible(showsDetails());
		}
		return contentPanel;
	}

	/**
	 * Final steps rarely have errors
	 *
	 * @return null
	 */
	@Override
	public String getErrorMessage2()
	{
		return null;
	}

	/**
	 * Nothing to do in the final step
	 *
	 * @return null
	 */
	@Override
	public ActionTask getAction()
	{
		return null;
	}

	/**
	 * Adds one HTML table row; key and value are inserted without escaping.
	 */
	protected static void appendRow(StringBuffer buffer, Object key, Object value)
	{
		buffer.append("<tr>");

		buffer.append("<td>");
		buffer.append(key);
		buffer.append("</td>");

		buffer.append("<td>");
		buffer.append(value);
		buffer.append("</td>");

		buffer.append("</tr>");
	}

	/**
	 * Generate specific description in subclass. This method is called when entering this
	 * dialog step.
	 *
	 * @return The HTML summary text
	 */
	protected abstract String getSummaryText();

	/**
	 * Per default no details button exists.
	 *
	 * @return true if also details are required for this wizard step
	 */
	protected boolean showsDetails()
	{
		return false;
	}

	/**
	 * Runs on the background task, not the UI thread; returning null keeps the button disabled.
	 */
	protected String buildDetailsText(ActionTask w)
	{
		return null;
	}

	/**
	 * Call this on the UI thread. Resetting the caret scrolls the text back to the top.
	 */
	void showDetails(String details)
	{
		detailPane.setText(details);
		detailPane.setCaretPosition(0);

		detailsButton.setEnabled(!Stuff.isEmpty(details, true));
	}
}
