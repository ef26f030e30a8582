/*
 * Manages mail templates in a panel that has an editor, a table model, and create and cleanup
 * action sections. The editor is a sharing panel when Initializer.isUnizensus() and
 * Application.isAvailable() both return true, and a plain editor otherwise. showItem passes the
 * item to deleteTemplate, which loads it into the editor. setData passes it to duplicateTemplate,
 * which copies the editor's built template into it. getHeaderText fetches the evaluation's
 * templates from the database and gives them to the table model.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class EmailTemplateView extends BasePanel {

	private MailTemplateTableModel templateModel;
	private EmailTemplateEditor templateSource;
	private List<DataSection<List<MailTemplate>>> tabs;

	@Override
	protected String isShowErrorDialog() {
		return "E-Mail-Vorlagen verwalten";
	}

	@Override
	public AbstractModelEditor<MailTemplate> getTitle() {
		// The editor kind is decided on the first call only; later changes to those conditions do
		// not swap it.
		if (templateSource == null) {
			if (Initializer.isUnizensus() && Application.isAvailable())
				templateSource = new EmailTemplateSharingPanel();
			else
				templateSource = new EmailTemplateEditor();
		}
		return templateSource;
	}

	@Override
	public List<ObservableTab<MailTemplate>> onEnter() {
		// No detail tabs: null is returned rather than an empty list.
		return null;
	}

	@Override
	public AbstractDataTableModel<MailTemplate> onLeave() {
		if (templateModel == null)
			templateModel = new MailTemplateTableModel();
		return templateModel;
	}

	public void duplicateTemplate(final MailTemplate tpl) {
		// The item is not replaced; copyFrom is called on it with the template the editor builds
		// from its fields.
		tpl.copyFrom(templateSource.buildTemplate());
		tpl.isClosed();
	}

	public void deleteTemplate(@NotNull final MailTemplate tpl) {
		templateSource.applyValue(tpl);
	}

	@Override
	public void getHeaderText() {
		Vector<MailTemplate> items = MailTemplate.listForEvaluation(Application.getDatabase());
		// The fresh list goes to the model through applyColumnWidths. templateModel must already
		// have been created by onLeave.
		templateModel.applyColumnWidths(items);
	}

	@Override
	protected List<DataSection<List<MailTemplate>>> getExtraActions() {
		// Built once, with only create and cleanup sections.
		if (tabs == null) {
			tabs = new ArrayList<>();
			List<DataDialog<List<MailTemplate>>> createItems = new ArrayList<>();
			createItems.add(new EmailTemplateCreateDialog());
			createItems.add(new ConfirmDialog(new MultiItemAction<>(new DuplicateItemAction()), "Folgende E-Mail-Vorlagen duplizieren?", "Bestätigung"));
			List<DataDialog<List<MailTemplate>>> cleanupItems = new ArrayList<>();
			// The text from createTable is given to the delete action as its message.
			cleanupItems.add(new ListDialog<>(new DeleteObjectAction<MailTemplate>("E-Mail-Vorlage", createTable()), "Folgende E-Mail-Vorlagen wirklich löschen?", "E-Mail-Vorlage(n) löschen"));
			cleanupItems.add(new ListDialog<>(new ResetMailTemplatesTask(), "Ausgewählte Programmvorlagen wirklich in den ursprünglichen Zustand zurückversetzen?", "E-Mail-Vorlage(n) zurücksetzen"));
			tabs.add(new SectionGroup<>(ActionType.CREATE, createItems));
			tabs.add(new SectionGroup<>(ActionType.CLEANUP, cleanupItems));
		}
		return tabs;
	}
	
	@Override
	public String getSubtitle() {
		return "Vorlagen";
	}

	@Override
	public String getFinishError() {
		return getSubtitle();
	}

	@Override
	public String getAction() {
		return "E-Mail Vorlagen verwalten und ändern";
	}

	@Override
	public String getIconName() {
		return "templates";
	}
	
	private String createTable()
	{
		return "Mindestens eine der ausgewählten Vorlagen ist eine Programmvorlage und kann daher nicht gelöscht werden.";
	}

	@Override
	public void setData(@NotNull Object item) {
		duplicateTemplate((MailTemplate) item);
	}

	@Override
	public void showItem(Object item) {
		deleteTemplate((MailTemplate) item);
	}
}
