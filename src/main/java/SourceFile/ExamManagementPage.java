package SourceFile;

import javax.swing.border.Border;

/**
 * The view container for managing online exams
 */
public class ExamManagementPage extends ViewPerspective {

	public ExamManagementPage() {
		super();
	}

	protected AbstractView views[][];

	/**
	 * return tabbed panels. Each tabbed view in the resulting array is a separate tab.
	 *
	 * @return the views to present
	 */
	@Override
	protected AbstractView[][] getViewGroups() {

		// A single group, so this page shows only the exam settings view as one tab.
		if (views == null) {
			views = asViewGroups(asViewArray(new OnlineExamSettingsPage()));
		}
		return views;
	}

	@Override
	public String getShortTitle() {
		return "Prüfungen verwalten";
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	protected Border createDefaultBorder() {
		// No border at all, rather than the default one.
		return null;
	}

	@Override
	public String getTitle() {
		return "Prüfungen auf dem Server";
	}
}
