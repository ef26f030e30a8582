/*
 * Parameter form dialog for an export spec that works on a list selection. The constructor builds
 * a ParamSetEditor whose validations read the current value through the shared FormContext.
 * doAction loads the spec's columns for the selection, refreshes languages from the project,
 * restores the last used language and rebuilds the form. getErrorMessage checks the file name and
 * asks before existing export files are replaced. getAction remembers the language, saves the form
 * to the project and creates the spec's task for the resolved target.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Das ist ein Dialog, der verschiedene Fragen anzeigt, die mit Parametern versehen werden können.
 */
public class FormDialog<T> extends DataDialog<List<T>>
{
	private ExportSpec<T> definition;

	private LocalizedSettingsStore helpTexts;


	ParamSetEditor form;

	private final ProjectContext context = new FormContext(this);


	public FormDialog(ExportSpec<T> definition)
	{
		super(definition.getFolderName());
		this.definition = definition;
		Evaluation evaluation1 = Application.getDatabase();
		// The lambda reads the value field when it runs, so validation sees the selection current
		// at that time, not the one present at construction.
		form = new ParamSetEditor(List.of(),null,
			textStore -> definition.getValidations(context, value, textStore), definition.getWarnings());
		helpTexts = new LocalizedSettingsStore("dialog." + definition.getName(), evaluation1);
	}

	@Nullable
	public String checkEntries(List<T> list)
	{
		return definition.getHint(context, list);
	}

	@Override
	public JComponent createContent()
	{
		return form.createPanel();
	}

	@Override
	protected void doAction()
	{
		form.setParams(definition.getColumns(context, value));
		form.updateLanguages(context.getProject());
		form.setLanguage(helpTexts.getLastLanguage());
		form.rebuild(context.getProject());
		this.pack();
	}

	@Override
	public @Nullable String getErrorMessage()
	{
		String problem = definition.getFileName(context, value, form);
		if (problem != null) return problem;
		FileResult file = definition.getExportFiles(context, value, form);
		// A non-null result means export files already exist; if the user declines the deletion
		// prompt, submission is blocked with a request for an empty directory.
		if (file != null)
			if (!FileSelector.confirmDeleteFiles(
				 file.getFile(), file.getMessages(), this))
				return "Bitte wählen Sie ein leeres Verzeichnis.";
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		Language lang = form.getLanguage();
		if (lang != null) helpTexts.setLastLanguage(lang);
		// The form values are saved to the project even when no task is created afterwards.
		form.saveTo((TextStore) context.getProject());
		TextStore target = resolveTarget(form, value);
		// A null target from resolveTarget ends the action without a task.
		if (target == null) return null;
		return definition.createTask(context, value, target);
	}

	/**
	 * Anpassung davon, welches Ziel für einen Task verwendet wird.
	 */
	protected @Nullable TextStore resolveTarget(TextStore form, List<T> value)
	{
		return form;
	}

	@Override
	public String getName()
	{
		return this.getTitle();
	}

	@Override
	public String getActionText()
	{
		return this.getTitle();
	}

	@Override
	public String getImageIconName()
	{
		return definition.getFileExtension();
	}

	@Override
	public @Nullable String check(List<T> selection)
	{
		return checkEntries(selection);
	}

}
