/*
 * Collects the settings for QuestorCheatsTask: a number of waves (1 to 999, default 10), a catalog
 * XML file, and a number of ratings (1 to 9999, default 10). getErrorMessage blocks the action
 * until a catalog has been chosen. getAction hands this dialog to the task, which reads the
 * spinners and the chosen file while it runs, and doAction itself does nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class   QuestorCheatsDialog extends ActionDialog {

	SpinnerField wavesSpinner;
	SpinnerField answersSpinner;
	ScanInputFileSetting catalogSetting;

	private JLabel pathLabel;

	public QuestorCheatsDialog() {
		super("Questor Cheats");
	}

	@Override
	public String getActionText() {
		return "Questor Cheats";
	}

	@Override
	public String getName() {
		return "Questor Cheats";
	}

	@Override
	public void doAction() {
		// do nothing
	}

	@Override
	public String getErrorMessage() {
		if(catalogSetting.getSelection() == null) {
			return "Es muss ein Fragenkatalog gewählt werden.";
		}
		return null;
	}

	@Override
	public ActionTask getAction() {
		return new QuestorCheatsTask(this);
	}

	@Override
	public JComponent createContent() {
		pathLabel = GuiFactory.createEmptyLabel();

		wavesSpinner = GuiFactory.createNumberSpinner(10, 1, 999, null);
		answersSpinner = GuiFactory.createNumberSpinner(10, 1, 9999, null);


		catalogSetting = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, "xml", (String) null);
		// Each chosen file shows its absolute path below the chooser, and the dialog is repacked
		// so the path fits.
		catalogSetting.setChangeListener(() -> {
			pathLabel.setText(catalogSetting.getFile().getAbsolutePath());
			pack();
		});

		// Every row holds two cells, a label followed by its control.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));



		// The introduction, wrapped at 80 characters, explains that a project is created for each
		// valid combination of survey mode and respondent type, and names the three settings
		// below.
		panel.add(GuiFactory.createLabel3(Stuff.wrapText("Es werden mit dieser Aktion für jede valide Kombination aus Projektmodus & Befragtenart neue Projekte angelegt.\n" +
				"Es kann hier definiert werden:\n" +
				"- wie viele Wellen automatisch generiert werden sollen,\n" +
				"- welcher Katalog benutzt werden soll, und\n" +
				"- wie viele Bewertungen automatisch ausgefüllt werden sollen.",
				80, false)), new CC().spanX().gapBottom("unrel"));

		panel.add(GuiFactory.createLabel2("Anzahl Wellen:"));
		panel.add(wavesSpinner.getSpinner());


		panel.add(GuiFactory.createLabel2("Katalog:"));

		panel.add(catalogSetting.chooseWithSwingChooser());
		// skip(1) leaves the label column empty, so the path sits directly under the chooser.
		panel.add(pathLabel, new CC().skip(1));


		panel.add(GuiFactory.createLabel2("Anzahl Bewertungen:"));
		panel.add(answersSpinner.getSpinner());

		return panel;
	}
}
