/*
 * Shows the languages of a survey in a read-only table and offers actions to show every available
 * language and to move chosen languages up or down. setSurvey or ShowAllLanguagesAction stores the
 * survey, the language list and the showingAll flag; the refresh passes survey and languages into
 * the lazily created LanguageTableModel. The move and show-all actions read and write these
 * package-visible fields directly, and the layout constraints grow the table only while showingAll
 * is set.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.TableModelListener;

import net.miginfocom.layout.CC;

public class LanguageListPanel extends BasePanel {

	public LanguageListPanel(TableModelListener listener) {
		super(DetailLevel.SIMPLE_ONLY_ACTIONS);
		// Calling onLeave here creates the model early, so the listener is attached and
		// getSelectedLanguages never sees a null model.
		onLeave()
			.addTableModelListener(listener);
	}

	protected LanguageTableModel languageModel;
	protected Course survey;
	/**
	 * The languages passed to the model; replaced by all available languages when the show-all
	 * action runs.
	 */
	List<Language> selectedLanguages;
	/**
	 * Cleared by every setSurvey call, which re-enables the show-all action; also switches the
	 * layout to the growing constraints.
	 */
	boolean showingAll;

	@Override
	protected AbstractDataTableModel<Language> onLeave() {
		if (languageModel == null) {
			languageModel = createLanguageModel();
		}
		return languageModel;
	}

	/**
	 * Overridable factory, used once by onLeave because the result is cached.
	 */
	protected LanguageTableModel createLanguageModel() {
		return new LanguageTableModel();
	}

	@Override
	protected boolean isEditable() {
		return false;
	}

	@Override
	protected AbstractModelEditor<Language> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<Language>> onEnter() {
		return null;
	}

	protected void showLanguage(Language language) {
	}

	protected void hideLanguage(Language language) {
	}


	@Override
	protected void getHeaderText() {
		// Hands the current survey and language list to the model, so these fields must be set
		// before a refresh.
		languageModel.setCourse(survey, selectedLanguages);
	}

	/**
	 * A new survey always starts in the reduced view, even if all languages were shown before.
	 */
	public void setSurvey(Course survey,List<Language> list) {
		this.survey = survey;
		selectedLanguages = list;
		showingAll = false;
		refreshTable();
	}

	/**
	 * Reloads the languages of the survey into the table, see {@link #getHeaderText()}, and
	 * updates the actions; the panel is built on its first call.
	 */
	public void refreshTable() {
		refresh();
	}

	/**
	 * The component that the panel's container lays out with {@link #getLayoutConstraints()}.
	 */
	public JComponent getMainComponent() {
		return this;
	}

	public Course createTable() {
		return survey;
	}

	private List<DataSection<List<Language>>> actionGroups;
	@Override
	protected List<DataSection<List<Language>>> getExtraActions() {
		// Built once and cached, so the same action instances are returned on every call: a CHECK
		// section with show-all and an ORGANIZE section with move up and move down.
		if (actionGroups == null) {
			actionGroups = new ArrayList<>();
			List<ActionWrapper> checkActions = new ArrayList<ActionWrapper>();
			checkActions.add(new ActionWrapper(new ShowAllLanguagesAction(this)));
			List<ActionWrapper> organizeActions = new ArrayList<ActionWrapper>();
			organizeActions.add(new ActionWrapper(new MoveUpAction(this)));
			organizeActions.add(new ActionWrapper(new MoveDownAction(this)));
			actionGroups.add(new  SectionGroup( ActionType.CHECK,checkActions));
			actionGroups.add(new SectionGroup( ActionType.ORGANIZE,organizeActions));

		}
		return actionGroups;
	}

	@Override
	protected String isShowErrorDialog() {
		return null;
	}

	@Override
	public String getFinishError() {
		return null;
	}

	@Override
	public String getAction() {
		return null;
	}

	/**
	 * The panel sits inside a tab and gets no view button, so like its titles it has no icon.
	 */
	@Override
	public String getIconName() {
		return null;
	}

	public List<Language> getSelectedLanguages() {
		return languageModel.getSelectedLanguages();
	}

	/**
	 * Height is five lines of the table font plus 6 pixels each; a 15-pixel line gives 5 * 21 =
	 * 105. In show-all mode with a parent 300 high the constraint is "105:300:300" and the table
	 * grows; otherwise it is fixed at "105!".
	 */
	protected CC getLayoutConstraints() {
		Rectangle2D textBounds = table.getFont().getStringBounds("GgIiJjYy!",
				new FontRenderContext(new AffineTransform(), true, true));
		// add a bit of padding
		// and leave room for about 5 lines of text
		int preferredHeight = 5 * ((int) textBounds.getHeight() + 6);
		// Null when the panel has no parent yet, which forces the fixed-height branch.
		Integer availableHeight = getMainComponent() == null || getMainComponent().getParent() == null ? null : getMainComponent().getParent().getHeight();
		if (showingAll && availableHeight != null && availableHeight > preferredHeight) {
			return new CC().height(preferredHeight + ":" + availableHeight + ":" + availableHeight).grow().push();
		} else {
			return new CC().height(preferredHeight + "!").growX().wrap("push");
		}
	}

	@Override
	protected void setData(Object detailTarget) {
		// Both detail hooks cast the target to Language and forward to hideLanguage or
		// showLanguage, whose bodies here are empty.
		hideLanguage((Language) detailTarget);
	}

	@Override
	protected void showItem(Object detailTarget) {
		showLanguage((Language) detailTarget);
	}
}
