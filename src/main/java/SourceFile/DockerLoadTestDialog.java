/*
 * Dialog for a Docker load-test run on exactly one load-test project without results.
 * getErrorMessage requires a readable laura.jar and prepares an empty, writable temporary export
 * directory in exportDir. getAction passes the dialog itself to DockerLoadTestTask, which reads
 * the package-private fields directly, so their values at that moment define the run.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DockerLoadTestDialog extends DataDialog
{
	final SpinnerField clientCountField = GuiFactory.createNumberSpinner(2, 10, 256, null);
	final SpinnerField threadCountField = GuiFactory.createNumberSpinner(2, 10, 128, null);
	final SpinnerField callsPerThreadField = GuiFactory.createNumberSpinner(50, 20000, null);
	final SpinnerField responseDelayField = GuiFactory.createNumberSpinner(0, 120_000, null);
	final SpinnerField delayDeviationField = GuiFactory.createNumberSpinner(0, 60_000, null);
	final JTextField portalUrlField = new JTextField(20);
	final JTextField jarPathField;

	/**
	 * Set only by getErrorMessage and read by the DockerLoadTestTask constructor, so the task gets
	 * a null directory unless validation has run successfully first.
	 */
	File exportDir;

	public DockerLoadTestDialog()
	{
		super("Docker-Lastlauf durchführen");
		portalUrlField.setEditable(false);
		jarPathField = new JTextField(20);
	}

	@Override public String getName()
	{
		return "Docker-Lastlauf durchführen";
	}

	@Override public String getActionText()
	{
		return getName();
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
		g.add(GuiFactory.createLabel2("Aufrufe je Thread"));
		g.add(callsPerThreadField.getSpinner());
		g.add(GuiFactory.createLabel2("Wartezeit vor Beantwortung (ms)"));
		g.add(responseDelayField.getSpinner());
		g.add(GuiFactory.createLabel2("Wartezeit-Standardabweichung (ms)"));
		g.add(delayDeviationField.getSpinner());
		g.add(GuiFactory.createLabel2("Pfad zu Laura.jar"));
		g.add(jarPathField);
		return g;
	}

	@Override public String getErrorMessage()
	{
		File f = new File(jarPathField.getText());
		// The suffix test is case-sensitive: a path ending in "mylaura.jar" is accepted, one
		// ending in "LAURA.JAR" is not.
		if (!f.exists() || !f.canRead() || !f.getName().endsWith("laura.jar"))
			return "laura.jar nicht an angegebener Stelle auffind-/lesbar";
		// A new temp directory replaces exportDir when none is set, when it was deleted, or when
		// it is no longer empty, for example after an earlier run wrote into it. Otherwise the
		// same directory is reused across validations.
		if (exportDir == null || !exportDir.exists() || !Stuff.isEmptyDirectory(exportDir.getAbsolutePath()))
		{
			try
			{
				exportDir = TempFiles.createTempDir("docker");
			}
			catch (IOException e)
			{
				// A creation failure is shown as the validation message, and exportDir keeps its
				// previous value.
				return e.getMessage();
			}
		}
		if (!Stuff.canWriteTo(exportDir.getAbsolutePath()))
		{
			return "Kann in Verzeichnis " + exportDir.getAbsolutePath() + " nicht schreiben";
		}
		return null;
	}

	@Override public ActionTask getAction()
	{
		return new DockerLoadTestTask(this);
	}

	@Override
	public String getImageIconName()
	{
		return "tb_export";
	}

	@Override public void doAction()
	{
		// Only the first element of value is used; the one-project rule in validateProject is what
		// ensures that this element is the intended project.
		portalUrlField.setText(PasswordUtils.getLoginUrl((Evaluation) ((List) value).get(0), null));
	}

	/**
	 * The checks run in order, and the first one that fails returns its message: empty or null
	 * selection, more than one project, load-test features off, results already present. Null
	 * means the selection is accepted.
	 */
	public String validateProject(List<Evaluation> selection)
	{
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
		// Unchecked cast: a selection that is not a List of Evaluation fails here or inside
		// validateProject.
		return validateProject((List<Evaluation>)selection);
	}
}
