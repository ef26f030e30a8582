package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

/** Editor for the categories of a survey. */
@SuppressWarnings("serial")
public class CategoriesEditor extends SurveyTablePanel {

	private boolean hasVotes;

	public Course getQuestionnaire() {
		return this.current;
	}

	/** The name typed for the category, see {@link #getNameText()}. */
	public String getDisplayName() {
		return getNameText();
	}

	/**
	 * The catalogs a new category gets: those of the project, as every course of a project with
	 * one questionnaire gets them; they are changed per category with the catalog mass change
	 * (see CatalogueSelector).
	 */
	public List<FragenkatalogQuestionCatalog> getGroups() {
		return Application.getDatabase().getCatalogs();
	}

	@Override
	public String getTitle() {
		return Messages.getString("questorpro.surveyeditor.categories.ti");
	}

	@Override
	protected DataDialog<Course> createRowAction() {
		return new CategoryEditDialog(this);
	}

	/**
	 * @return the index of the free column, or 0 if not found.
	 */
	public int getFreeColumnIndex() {
		final Evaluation ev = Application.getDatabase();
		// Gives 0 when the free column name is not found, and callers treat 0 as "no free column".
		return ev.getColumnIndex(ev.getCategoryField());
	}

	@Override
	public void refreshCodeRows() {
		super.refreshCodeRows();
		final int col = this.getFreeColumnIndex();
		if (col > 0) {
			this.rows[col - 1].setHelpVisible(stopTimer());
			this.rows[col - 1].setHint(Messages.getString("questorpro.surveyeditor.category.freeval.help"));
		}
	}

	boolean stopTimer() {
		return true;
	}

	/**
	 * Remembers whether the questionnaire already has votes and updates the editing state.
	 */
	@Override
	public void applyValue(final Course questionnaire) {
		super.applyValue(questionnaire);
		final Evaluation database = questionnaire.getEvaluation();
		this.hasVotes = false;
		// The lock applies only when the survey type says so, and then only if the questionnaire
		// is running or already has responses.
		if (database.getSurveyType().locksFreeValueWithVotes() && (questionnaire.getState() == EvaluationState.RUN
				|| questionnaire.hasAnyResponses())) {
			this.hasVotes = true;
		}
		// Runs after hasVotes is updated, so the help state below reflects the new questionnaire.
		setEditingInProgress(isEditAllowed());
	}

	/**
	 * Disables editing of the free column row and sets its help text.
	 */
	@Override
	public void setEditingInProgress(final boolean editable) {
		super.setEditingInProgress(editable);
		final int col = getFreeColumnIndex();
		if (col == 0) {
			return;
		}
		// The free column row is never editable here, whatever value is passed in.
		this.rows[col - 1].setEditable(false);

		if (this.hasVotes) {
			this.rows[col - 1].setHelpEnabled(false);

			// The tooltip text depends on whether the online-portal feature is allowed.
			if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				this.rows[col - 1].setHelpTooltip(Messages
						.getString("questorpro.surveyeditor.category.er.hasvotesorisonline"));
			}
			else {
				this.rows[col - 1].setHelpTooltip(Messages
						.getString("questorpro.surveyeditor.category.er.hasvotes"));
			}
		}
		else {
			this.rows[col - 1].setHelpEnabled(true);
			this.rows[col - 1].setHelpTooltip(null);
		}
	}
}
