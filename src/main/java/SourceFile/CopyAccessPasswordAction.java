/*
 * Copies the access token of exactly one selected participant to the system clipboard; check()
 * validates the selection, and execute() takes the first entry of the selected list held in value.
 */
package SourceFile;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.List;

class CopyAccessPasswordAction extends ParameterizedAction {
	@Override public String getDescription() {
		return "Zugangskennwort in die Zwischenablage kopieren";
	}

	@Override public void execute() {
		@SuppressWarnings("unchecked")
		Course participant = ((List<Course>) value).get(0);

		StringSelection stringSelection = new StringSelection(participant.getExtAtt(EvaluationOption.KLOPS_TOKEN));

		// The same selection object is passed as both content and clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);
	}

	@Override public String getName() {
		return "Zugangskennwort in die Zwischenablage kopieren";
	}

	@Override public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override public String getImageIconName() {
		return "tb_copy_to_clipboard";
	}

	public String validateSelection(List<Course> selection) {
		if (selection == null)
			return getNotApplicableReason();
		// A null return means the selection is valid; any string is the reason it is rejected.
		if (selection.size() != 1)
			return "Wählen Sie genau einen Prüfling, um ein Zugangskennwort in die Zwischenablage zu kopieren.";

		return null;
	}

	@Override public String check(Object paramObject) {
		return validateSelection((List<Course>) paramObject);
	}
}
