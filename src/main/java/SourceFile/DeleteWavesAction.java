package SourceFile;

import java.util.List;

/**
 * Loescht die ausgewaehlten Wellen.
 */
public class DeleteWavesAction extends ParameterizedAction {
	@Override
	public String getName() {
		return "Wellen löschen";
	}

	@Override
	public String getImageIconName() {
		return "tb_clear";
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public void execute() {
		int i = 0;
		// Progress counts from 0 to n-1 over the selected waves.
		int n = ((List) value).size();
		for (Object o : ((List) value)) {
			Course course = (Course) o;
			fireProgress(i++, n, getName(), "Lösche " + Course.getTermName() + " " + course.getName15());
			course.flush();
		}
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * @param value zu pruefende Wellen
	 * @return {@code null} if ok
	 */
	protected String checkSurveysInUse(List<Course> value) {
		for (Course course : value) {
			// A wave that still has jobs blocks the whole deletion.
			if (JobFactoryRegistry.getInstance().isAvailableFor(course)) {
				return Messages.getString("deletesurveys.er.jobexist", Course.getTermNamePlural());
			}
			if (!course.isAvailable()) {
				return Messages.getString("deletesurveys.er.votesorquestionnairesexist", Course.getTermNamePlural());
			}
		}
		return null;
	}

	/**
	 * Stellt Sicher, dass mindestens eine uebrigbleibt und es keine Zuweisungen mehr gibt.
	 *
	 * @param value zu loeschende
	 * @return {@code null} if ok
	 */
	public String validateDeletion(List<Course> value) {
		String result = checkSurveysInUse(value);
		if (result != null) {
			return result;
		}
		// Deleting every wave is refused so at least one remains.
		if (value.size() == Application.getDatabase().getCourseCount()) {
			return Messages.getString("deletesurveys.er.cannotdeletelastsurvey");
		}
		return null;
	}

	@Override
	public String check(Object data) {
		return validateDeletion((List<Course>) data);
	}
}
