/*
 * Holds the editors of one run of parameters for a ParamSetEditor, kept in insertion order by the
 * LinkedHashMap, and passes each owner request on to them: loading values, adding rows, saving,
 * applying validation states and listing internationalized parameters. Every editor's change
 * callback calls the owner's notifyStateChanged, so each edit re-runs the state listener.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ParamGroup {
	final String groupName;
	LinkedHashMap<Setting2, ParamEditorPanel> paramsByKey;
	final ParamSetEditor owner;

	public ParamGroup(final ParamSetEditor owner, final String groupName) {
		this.owner = owner;
		this.paramsByKey = new LinkedHashMap<>();
		this.groupName = groupName;
	}

	public void addParam(final Setting2 p) {
		final ParamEditorPanel editor;
		// The multi-language editor is used only when the owner has created a language box.
		if (p.isInternationalized() && this.owner.languageBox != null) {
			editor = new ParamEditorPanel(this.owner.languageBox);
		}
		else {
			editor = new ParamEditorPanel();
		}
		editor.setChangeCallback(() -> {
			this.owner.notifyStateChanged();
		});
		this.paramsByKey.put(p, editor);
	}

	public void updateValues(final TextStore ts, final Evaluation ev) {
		this.paramsByKey.forEach((p, pe) -> pe.load(p, ts, ev));
	}

	public void addRows(final ScrollablePanel panel) {
		this.paramsByKey.forEach((p, pe) -> pe.addToPanel(panel));
	}

	/**
	 * Saves the values of every parameter except those of FILE kind into ts; ParamSetEditor.saveTo
	 * calls it for each group.
	 */
	public void updateVisibility(final TextStore ts) {
		this.paramsByKey.forEach((p, pe) -> {
			if (p.getGroup().getKind() != ParamKind.FILE) {
				pe.saveValues(ts);
			}
		});
	}

	public void applyState(final Setting2 p, final ValidationResult state) {
		this.paramsByKey.forEach(
				(key, value) -> {
					// Linear scan using equals; a parameter this group does not hold changes
					// nothing.
					if (key.equals(p)) {
						value.setEditMode(state.isValid());
						value.setToolTip(state.getMessage());
					}
				});
	}

	public boolean containsParam(final Setting2 param) {
		return this.paramsByKey.containsKey(param);
	}

	public Map<Language, String> getTranslations(final Setting2 param) {
		// Callers check containsParam first, because get returns null for a parameter this group
		// lacks.
		return this.paramsByKey.get(param).getAllValues();
	}

	public void collectFileParams(final List<Setting2> list) {
		this.paramsByKey.forEach((p, pe) -> {
			// Collects every internationalized parameter, whatever its kind.
			if (p.isInternationalized()) {
				list.add(p);
			}
		});
	}
}
