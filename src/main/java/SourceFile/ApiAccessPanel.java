/*
 * Panel that edits the API access settings of the evaluation returned by getProject, which is the
 * current database unless a subclass overrides it. It shows an allow checkbox with a help button,
 * optional system-wide and sub-area status rows, and a spinner for the validity in minutes.
 * refresh loads the allow flag and minutes from ApiSettings into the widgets, and reload stores
 * them back. A null evaluation leaves out the checkbox and skips both loading and saving.
 * createContent must run before refresh or reload, because it creates the spinner and the checkbox
 * that both of them use.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class ApiAccessPanel extends AbstractView
{
	private ListenedCheckBox allowCheckBox;
	private ScrollablePanel panel;
	// value in minutes
	private SpinnerField minutesSpinner;
	private JLabel statusLabel = GuiFactory.createLabel2("API ist nicht aktiviert");

	@Override
	protected String isShowErrorDialog()
	{
		return "API";
	}

	@Override
	protected JComponent createContent()
	{
		// The content is built once and cached, so later calls return the same panel with its
		// widgets.
		if (panel == null)
		{
			panel = new ScrollablePanel(new LC().wrapAfter(1).alignY("top").gridGapY("10").insetsAll("8"),
					new AC().align("left").gap("15"), new AC().align("center"));

			Evaluation project = getProject();
			if (project != null)
			{
				// split(2) puts the checkbox and its help button into one cell of the
				// single-column layout.
				panel.add(allowCheckBox = GuiFactory.createOptionBox(getAllowText(), this::onAllowChanged), new CC().split(2));
				panel.add(GuiFactory.createButton("Hilfe", getHelpText()));
			}

			if(showsSystemStatus()) {
				// split(4) lets the label and the components after it share one cell until wrap()
				// ends the row.
				panel.add(GuiFactory.createLabel2("Status systemweit:"), labelConstraints().split(4));
				panel.add(GuiFactory.createLabel2("API ist aktiviert"), new CC().wrap());
			}

			if(showsSubAreaStatus()) {
				panel.add(GuiFactory.createLabel2("Status teilbereichsweit:"), labelConstraints().split(4));
				panel.add(statusLabel, new CC().wrap());
			}

			panel.add(GuiFactory.createLabel2(ApiSettings.apiValidMins.getLabel()), labelConstraints().split(4));
			// The spinner is built with 120, 1 and 999. When an evaluation exists, refresh
			// replaces its value with the stored setting.
			minutesSpinner = GuiFactory.createNumberSpinner(120, 1, 999, null);
			panel.add(minutesSpinner.getSpinner());
			panel.add(GuiFactory.createLabel2("Minuten"));
			panel.add(GuiFactory.createButton("Hilfe", ApiSettings.apiValidMins.getHelpText()));
		}

		return panel;
	}

	@NotNull
	private static CC labelConstraints()
	{
		// Every label that uses this size group gets the same width, so the controls after the
		// labels line up across rows.
		return new CC().sizeGroupX("label");
	}

	/**
	 * Only reachable when an evaluation exists, because only then is the checkbox created and its
	 * listener registered.
	 */
	private void onAllowChanged()
	{
		boolean selected = allowCheckBox.isSelected();
		minutesSpinner.setEnabled(selected);
	}

	@Override
	public String getFinishError()
	{
		return "API";
	}

	@Override
	public String getTitleKey()
	{
		return "API";
	}

	@Override
	public String getIconName()
	{
		return "api";
	}

	@Override
	public String getAction()
	{
		return "API";
	}

	@Override
	public void refresh()
	{
		Evaluation project = getProject();
		if (project != null)
		{
			boolean selected = ApiSettings.apiAllowed.isEnabled(project);
			// The box is set silently and onAllowChanged is called explicitly afterwards, so the
			// spinner's enabled state matches the loaded flag.
			allowCheckBox.setSelectedSilently(selected);

			minutesSpinner.setValue(ApiSettings.apiValidMins.getInt(project));
			onAllowChanged();
		}

		updateStatus();
	}

	private void updateStatus()
	{
		// The status is always read from the current project's unpublished evaluations, whichever
		// evaluation getProject returns.
		boolean apiAllowed = ApiSettings.apiAllowed.isEnabled(Application.getProject().getUnpublishedEvaluations());

		statusLabel.setText(apiAllowed ? "API ist aktiviert" : "API ist nicht aktiviert");
	}

	@Override
	public void reload()
	{
		saveAccess();
	}

	private void saveAccess()
	{
		Evaluation project = getProject();
		// With no evaluation nothing is written, which matches the missing checkbox.
		if (getProject() != null)
		{
			ApiSettings.apiAllowed.setValue(project, allowCheckBox.isSelected());
			ApiSettings.apiValidMins.setValue(project, minutesSpinner.getInt());
		}
	}

	protected String getAllowText()
	{
		return "Zugriff auf dieses Projekt erlauben";
	}

	protected String getHelpText()
	{
		return ApiSettings.apiAllowed.getHelpText();
	}

	protected boolean showsSystemStatus()
	{
		return true;
	}

	protected boolean showsSubAreaStatus()
	{
		return true;
	}

	protected Evaluation getProject()
	{
		return Application.getDatabase();
	}
}
