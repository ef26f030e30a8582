/*
 * Lets the user manage projects (Evaluation objects) through a name editor, a table and cleanup
 * and special action sections. The table holds what Evaluation.findByProject returns for the
 * application's project. showItem loads an evaluation into the editor and sets a tooltip when it
 * equals the open database. setData either shows the editor's error and restores the selection, or
 * applies the editor's values and persists them. isItemValid rejects the open project, and refresh
 * clears the selection before the base refresh.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class ProjectView extends BasePanel {

    private List<DataSection<List<Evaluation>>> actions;
	private ProjectsTableModel projectModel;
	private ProjectNameEditPanel projectSource;

	@Override
	public AbstractModelEditor<Evaluation> getTitle() {
        if (projectSource == null)
            projectSource = new ProjectNameEditPanel();
        return projectSource;
	}

    public void duplicateProject(final Evaluation item) {
        // A non-null error from the editor stops the save, and item is left unchanged.
        String error = projectSource.getErrorMessage();
        if (error != null) {
            ComponentFactory.showErrorDialog(error);
            // The message took the click's release: the click ends, and the row edited is selected again.
            table.getSelectionModel().setValueIsAdjusting(false);
            restoreSelection(List.of(item));
            return;
        }
        // applyTo writes the editor fields into item before persist stores it.
        projectSource.applyTo(item);
        item.persist();
    }

	public void updateProjectTooltip(Evaluation selected) {
		projectSource.applyValue(selected);
		// The open project is recognised by equality with Application.getDatabase() and gets an
		// explanatory tooltip. For any other project the tooltip is cleared, so it does not stay
		// from an earlier selection.
		if (selected.equals(Application.getDatabase())) {
			projectSource.getNameField().setToolTipText("Dieses Projekt ist gerade geöffnet und kann daher nur über den Knopf 'Projekteinstellungen anpassen' geändert werden.");
		} else {
			projectSource.getNameField().setToolTipText(null);
		}
	}

	protected boolean isNotCurrentProject(Evaluation selected) {
		// A null selection counts as not valid, so isItemValid rejects both an empty selection and
		// the open project.
		return selected != null &&
				!selected.equals(Application.getDatabase());
	}

	@Override
	public List<ObservableTab<Evaluation>> onEnter() {
		return null;
	}

	@Override
    protected List<DataSection<List<Evaluation>>> getExtraActions() {
        if (actions == null) {
            actions = new ArrayList<>();
            List<DataDialog<List<Evaluation>>> cleanupItems = new ArrayList<>();
            cleanupItems.add(new ConfirmDialog(new DeleteEvalTokens(),
                    "Sollen alle Zugangskennwörter für das Projekt gelöscht werden?",
                    "Zugangskennwörter löschen"));
            // The token deletion dialog is always present. Token mail log deletion is added only
            // when its feature is allowed, and open evaluation deletion only when the extensions
            // are enabled.
            if (Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG))
                cleanupItems.add(new ConfirmDialog(new DeleteTokenMailLogAction(), Messages.getString("tokenemail.delete.log.confirm"), Messages.getString("tokenemail.delete.log")));
            if (Initializer.getExtensions().isEnabled())
                cleanupItems.add(new DeleteEvaluationsDialog(new DeleteOpenEvaluationJob()));

            List<DataDialog<List<Evaluation>>> specialItems = new ArrayList<>();
            // Moving projects to the archive is the only special action.
            specialItems.add(new ListDialog<>(new ArchiveEvaluationAction(), "<html>Folgende Projekte wirklich ins Archiv verschieben?<br>Diese sind dann nur noch dort sichtbar.</html>", "Bestätigen"));
            actions.add(new SectionGroup<>(ActionType.CLEANUP, cleanupItems));
            actions.add(new SectionGroup<>(ActionType.SPECIAL, specialItems));
        }
        return actions;
    }

	@Override
	public AbstractDataTableModel<Evaluation> onLeave() {
        if (projectModel == null) {
            projectModel = new ProjectsTableModel();
            // setArchived(false) is applied only when the model is first created.
            projectModel.setArchived(false);
        }
		return projectModel;
	}

	@Override
	public void getHeaderText() {
        // projectModel must already have been created by onLeave.
        projectModel.setItems(Evaluation.findByProject(false, Application.getProject()));
	}

	@Override
	public void refresh() {
		// The selection is reset before the shared refresh so the refresh works from a clean state.
		resetSelection();
		super.refresh();
	}

	@Override
	protected String isShowErrorDialog() {
		return "Projekte verwalten";
	}

	@Override
	public String getFinishError() {
		return "Projekte";
	}

	@Override
	public String getIconName() {
		return "projects";
	}

	@Override
	public String getAction() {
		// The action text is the same as the title returned by isShowErrorDialog.
		return isShowErrorDialog();
	}

    @Override
    public String getTitleKey() {
        return "Verwalten";
    }

	@Override
	protected boolean isItemValid(Object selected) {
		return isNotCurrentProject((Evaluation) selected);
	}

	@Override
	public void setData(Object item) {
		duplicateProject((Evaluation) item);
	}

	@Override
	public void showItem(Object item) {
		updateProjectTooltip((Evaluation) item);
	}
}
