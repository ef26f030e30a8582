/*
 * Background task that deletes the paper settings handed to it as its parameter, and also decides
 * whether a selection may be deleted. execute switches off the controller's selection handling and
 * clears the list selection. It then deletes each non-default setting while reporting progress and
 * checking for cancellation. Afterwards it removes the deleted settings from the model and selects
 * the first remaining row. checkDeletable supplies the reason text both for the delete button and
 * for check.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class ClearSettingsTask extends ParameterizedAction {
	final PaperSettingListController owner;

	ClearSettingsTask(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		// From here until enableSelection, the selection listener ignores events and the veto
		// guard allows every change, so emptying the selection and shrinking the model does not
		// consult the editor or refresh the toolbar.
		owner.disableSelection();
		List<PaperSettings2> deleteDenied = (List<PaperSettings2>) this.value;
		int total = deleteDenied.size();
		owner.host.onHide();
		owner.list.setSelectedIndices(new int[0]);
		List<PaperSettings2> deleted = new ArrayList<PaperSettings2>();
		int count = 0;
		try {
			for (PaperSettings2 ps : deleteDenied) {
				// Default settings are skipped and not counted in the progress, although total
				// includes them. With three selected settings, one of them a default, progress
				// stops at 1 of 3.
				if (ps.isDefault()) {
					continue;
				}
				checkCanceled();
				fireProgress(count++, total, "Papierfragebogeneinstellungen löschen", "Lösche "
						+ ps);
				deleted.add(ps);
				ps.delete();
			}
		} catch (Exception e) {
			// Canceled: checkCanceled throws the AbortException without declaring it, so it is
			// caught here by type; anything else goes on to the caller.
			if (!(e instanceof AbortException)) {
				throw e;
			}
		}
		// After a cancel, only the settings handled before the abort are removed from the model;
		// the others stay listed.
		owner.model.removeSettings(deleted);
		owner.enableSelection();

		if (owner.model.getSize() > 0) {
			owner.list.setSelectedIndex(0);
		}
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	@Override
	public String getName() {
		return "Papierfragebogeneinstellungen löschen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getDescription() {
		return "Papierfragebogeneinstellungen löschen";
	}

	public String checkDeletable(final List<PaperSettings2> deleteDenied) {
		if (deleteDenied == null || deleteDenied.isEmpty()) {
			return "Mindestens eine Einstellung muss ausgewählt sein.";
		}
		// check for default settings
		boolean atleastOne = false;
		for (PaperSettings2 setting : deleteDenied) {
			if (setting.isDefault()) {
				continue;
			}

			atleastOne = true;
			String deny = setting.getDeleteBlockReason();
			if (deny != null) {
				// A single blocked setting reports its own reason. With several selected, the
				// first blocked non-default setting yields the general message instead.
				if (deleteDenied.size() == 1) {
					return deny;
				}
				return "Alle gewählten Einstellungen sind einer Veranstaltung zugeordnet oder als Standard für einen Veranstaltungstypen, einen Fragenkatalog oder diese Evaluation gewählt.";
			}
		}

		// No blocked setting was found. Null, meaning deletable, needs at least one non-default
		// setting; otherwise every selected setting was a default.
		if (atleastOne) {
			return null;
		}

		return "Alle gewählten Einstellungen stellen Vorgaben dar und können deshalb nicht gelöscht werden.";
	}

	@Override
	public String check(final Object value) {
		return checkDeletable((List<PaperSettings2>) value);
	}
}
