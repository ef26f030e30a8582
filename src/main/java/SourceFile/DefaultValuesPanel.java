package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

/**
 * this tab lets admins set defaults for new evaluations.
 */
public class DefaultValuesPanel extends PresetItem {
	/**
	 * Built lazily by getExtraActions and reused on later calls.
	 */
	private List<DataSection<List<Setting2>>> groups;
	private String helpKey;

	/**
	 * Used by DefaultsTab with a single group and no title, tooltip or help key, so getHelpKey
	 * returns null for these panels.
	 */
	DefaultValuesPanel(ParamGroup2... groups) {
		super(groups);
	}

	/**
	 * tab for setting defaults for the current area.
	 *
	 * @param title   title
	 * @param tt      tt
	 * @param ttKey   tt key
	 * @param helpKey help key, may be null
	 * @param groups  groups
	 */
	public DefaultValuesPanel(String title, String tt, String ttKey, @Nullable String helpKey, ParamGroup2... groups) {
		super(title, tt, ttKey, groups);
		this.helpKey = helpKey;
	}

	/**
	 * @param detailLevel detail level
	 * @param selector    selector, may be null
	 * @param groups      groups
	 */
	public DefaultValuesPanel(DetailLevel detailLevel, @Nullable InhibitionPredicate selector, ParamGroup2... groups) {
		super(null, null, null, detailLevel, selector, groups);
	}

	@Override
	protected List<DataSection<List<Setting2>>> getExtraActions() {
		// The actions are created once per panel. Each confirm dialog lists the chosen settings by
		// name before running its action on them.
		if(groups == null) {
			ChangePresetTool change = new ChangePresetTool(this);
			// Copies the current evaluation's values into the defaults of the target area.
			ConfirmDialog confirmDialog = new ConfirmDialog<>(new AssignCurrentValuesAction(this),
					"F\u00fcr die folgenden Parameter werden die Werte der aktuellen Evaluation als Vorgabe \u00fcbernommen:\n",
					"Best\u00e4tigen", t -> ((Setting2) t).getName());
			// Removes the defaults of the chosen settings.
			ConfirmDialog confirmDialog2 = new ConfirmDialog<>(new DeletePresetAction(this),
					"F\u00fcr die folgenden Parameter wird die Vorgabe gel\u00f6scht:\n", "Best\u00e4tigen",
					t -> ((Setting2) t).getName());
			groups = new ArrayList<>();
			groups.add(new SectionGroup(ActionType.ORGANIZE, List.of(change, confirmDialog, confirmDialog2)));
		}
		return groups;
	}

	@Override
	protected AbstractModelEditor<Setting2> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<Setting2>> onEnter() {
		return null;
	}

	@Override
	protected Area2 getTarget() {
		return Application.getProject();
	}

	@Override
	protected Evaluation getEvaluation() {
		return Application.getDatabase();
	}
	public String getHelpKey() {
		return helpKey;
	}
	@Override
	protected Border createBorder() {
		return getSharedBorder();
	}
}
