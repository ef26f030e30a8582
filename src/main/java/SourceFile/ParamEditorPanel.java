package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.Map;

/**
 * Editor for the value of a single parameter.
 */
public class ParamEditorPanel extends ParamEditor {

	public ParamEditorPanel() {
		this(false);
	}

	public ParamEditorPanel(final boolean compact) {
		// Only compact editors rebuild here; a non-compact editor keeps the state set up by the
		// superclass.
		if (compact) {
			this.compact = true;
			rebuild();
		}
	}

	public ParamEditorPanel(final LanguageComboBox languages) {
		this(languages, false, false);
	}

	ParamEditorPanel(final LanguageComboBox languages, final boolean forBootstrap, final boolean forFreeQuestionnaires) {
		super(languages, forBootstrap, forFreeQuestionnaires);
	}

	/**
	 * Runs the callback on every change of the value.
	 */
	public void setChangeCallback(final EditorDataListener2 callback) {
		addListener(callback);
	}

	/**
	 * Adds label, value field and help button as one row of a three-column panel.
	 */
	public void addToPanel(final ScrollablePanel panel) {
		buildContent(panel);
	}

	/**
	 * Same as {@link #saveValues(TextStore)} for an evaluation.
	 */
	public void save(final Evaluation target) {
		saveValues(target);
	}

	@Override
	protected Map<Language, String> buildValues(final TextStore textStore) {
		return this.param.getStringValues3(textStore);
	}

	@Override
	public String getTitle() {
		return Messages.getString("parameditor.ti");
	}

	@Override
	protected void setValueText(final String text, final Language language) {
		super.setValueText(text, language);
		// Every text change, in any language, marks editing as in progress.
		setEditingInProgress(true);
	}

	@Override
	public void setEnabledFlag(final boolean enabled) {
		super.setEnabledFlag(enabled);
	}

	@Override
	protected boolean supportsLanguages() {
		// Languages are supported in Unizensus mode or whenever the application is available.
		return Initializer.isUnizensusMode() || Application.isAvailable();
	}

}
