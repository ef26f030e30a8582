/*
 * Dialog that writes a load-test specification for one selected load-test project into an empty,
 * writable directory chosen by the user. The portal URL is filled in by doAction and is read-only,
 * the spinners set client, thread, form and timing counts, and getAction turns all of them into a
 * configured TestSpecExporter, which is returned as the task itself. check applies the same
 * project rules as the Docker dialog: exactly one project, load-test features on, no results yet.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ExportLoadTestDialog extends DataDialog
{
	private final SpinnerField clientCountField = GuiFactory.createNumberSpinner(2, 10, 256, null);
	private final SpinnerField threadCountField = GuiFactory.createNumberSpinner(2, 10, 128, null);
	private final SpinnerField callsPerThreadField = GuiFactory.createNumberSpinner(50, 20000, null);
	private final SpinnerField responseDelayField = GuiFactory.createNumberSpinner(0, 120_000, null);
	private final SpinnerField delayDeviationField = GuiFactory.createNumberSpinner(0, 60_000, null);
	private final JTextField portalUrlField = new JTextField(20);
	private final ScanInputFileSetting directoryChooser;

	public ExportLoadTestDialog()
	{
		super("Lasttest-Konfiguration exportieren");
		portalUrlField.setEditable(false);
		// SAVE_DIR mode lets the user pick a directory rather than a file; the second argument is
		// a key of the chooser.
		directoryChooser = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "lastSpec");
	}

	@Override public JComponent createContent()
	{
		GridPanel g = new GridPanel(1, 2);
		g.add(GuiFactory.createLabel2("Portal-URL"));
		g.add(portalUrlField);
		g.add(GuiFactory.createLabel2("Anzahl Clients"));
		g.add(clientCountField.getSpinner());
		g.add(GuiFactory.createLabel2("Anzahl Threads pro Client"));
		g.add(threadCountField.getSpinner());
		g.add(GuiFactory.createLabel2("Bögen je Thread"));
		g.add(callsPerThreadField.getSpinner());
		g.add(GuiFactory.createLabel2("Wartezeit vor Beantwortung (ms)"));
		g.add(responseDelayField.getSpinner());
		g.add(GuiFactory.createLabel2("Wartezeit-Standardabweichung (ms)"));
		g.add(delayDeviationField.getSpinner());
		g.add(GuiFactory.createLabel2("Zielverzeichnis"));
		g.add(directoryChooser.getTextField());
		// The empty cell keeps the choose button in the second column of the two-column grid,
		// directly below the text field.
		g.addEmptyCell();
		g.add(directoryChooser.getChooseButton());
		return g;
	}

	@Override public String getErrorMessage()
	{
		// A null path means no usable directory was chosen; the later checks would otherwise get
		// null.
		String path = directoryChooser.getSelectedPath();
		if (path == null)
		{
			return "Bitte wählen Sie ein gültiges Verzeichnis";
		}
		// Writability is tested before emptiness, so an unwritable non-empty directory reports the
		// write problem.
		if (!Stuff.canWriteTo(path))
			return "Kann im angegebenen Verzeichnis nicht schreiben";
		if (!Stuff.isEmptyDirectory(path))
			return "Bitte wählen Sie ein leeres Verzeichnis";
		return null;
	}

	@Override public ActionTask getAction()
	{
		// Unlike the Docker run, the exporter writes into the user's directory and is itself the
		// returned task, configured with the current spinner values.
		TestSpecExporter e = new TestSpecExporter();
		// Only the first element is used; validateProject limits the selection to one evaluation.
		Evaluation evaluation = (Evaluation) ((List) value).get(0);
		e.configure(clientCountField.getInt(), threadCountField.getInt(), callsPerThreadField.getInt(),
			portalUrlField.getText(), LastType.FILL_QUESTIONNAIRE, directoryChooser.getSelectedPath(),
			StartPageType.QP_PROJECT, AuthVariant.NEW_PARTICIPANTS, evaluation, 1, responseDelayField.getInt(),
			delayDeviationField.getInt(), PortalSettings.ajaxActivated.isEnabledFor(evaluation), true
			, FillMode.STRAIGHT_THROUGH);
		return e;
	}

	@Override public String getName()
	{
		return "Lasttest exportieren";
	}

	@Override
	public String getImageIconName()
	{
		return "tb_export";
	}

	@Override public void doAction()
	{
		// Derives the read-only URL from the first selected evaluation each time the dialog acts,
		// so it matches the current selection.
		portalUrlField.setText(PasswordUtils.getLoginUrl((Evaluation) ((List) value).get(0), null));
	}

	@Override
	public String getActionText()
	{
		return getName();
	}

	public String validateProject(List<Evaluation> selection)
	{
		// The first failing rule returns its message; null accepts the selection.
		if (selection == null || selection.isEmpty())
			return "Kein Projekt gewählt.";
		if (selection.size() > 1)
			return "Kann nur auf ein Projekt angewendet werden.";
		Evaluation eval = selection.get(0);
		if (!PortalSettings.loadTestFeatures.isEnabledFor(eval))
			return "Das gewählte Projekt ist kein Lasttest-Projekt.";
		if (eval.hasResults())
			return Messages.getString("exportlastlauf.er.resultsexist");
		return null;
	}

	@Override
	public String check(Object selection)
	{
		return validateProject((List<Evaluation>)selection);
	}
}
