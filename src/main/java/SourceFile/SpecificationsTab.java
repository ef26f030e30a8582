package SourceFile;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Config section tab to show and edit the specifications for DataDialogs.
 */
public class SpecificationsTab extends DataDialog {

	AbstractView view;
	ParamGroup2[] sections;
	@Nullable
	private final InhibitionPredicate inhibition;

	/**
	 * Creates a new specifications tab.
	 * @param sections to show in the specifications view
	 * @param inh    specification of setting inhibition
	 */
	public SpecificationsTab(ParamGroup2[] sections, @Nullable InhibitionPredicate inh) {
		super("Vorgaben");
		this.sections = sections;
		inhibition = inh;
	}

	/**
	 * Validate entry editing.
	 */
	@Nullable
	public String validateEntries(List<Setting2> modifiedSettings) {
		return null;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	@Override
	public String getName() {
		return "Vorgaben";
	}

	@Override
	public void doAction() {
		// Throws a NullPointerException if createContent has not run yet.
		view.initView();
	}

	@Override
	public String getActionText() {
		return "Vorgaben";
	}

	public String getHelpId() {
		return "specifications_normal";
	}

	@Override
	public JComponent createContent() {
		// The view is built once and reused on later calls.
		if (view == null) {
			view = new SpecificationsView(this, DetailLevel.SIMPLE_ONLY_INSPECTOR, inhibition, sections);
		}
		return view;
	}

	@Override
	@Nullable
	public String check(Object editedItem) {
		return validateEntries((List<Setting2>) editedItem);
	}
}
