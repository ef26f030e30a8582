/*
 * Lists the current database's courses, with an editor for their online settings and two organize
 * actions. onLeave creates the table model on first use, and getHeaderText fills it. getTitle
 * creates the editor on first use, and setData and showItem rely on it, so getTitle must run
 * before either. refresh shows any backup note before the base refresh.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class OnlineView2 extends BasePanel<Course> {

    private WaveOnlineTableModel tableModel;
    private QuestionnaireOnlineEditor editor;
    private List<DataSection<List<Course>>> actionGroups;

    @Override
    protected AbstractDataTableModel<Course> onLeave() {
        if (tableModel == null) {
            tableModel = new WaveOnlineTableModel();
        }
        return tableModel;
    }

    @Override
    protected void getHeaderText() {
        // Assumes onLeave() has already created tableModel; otherwise this line throws.
        tableModel.setRows(Application.getCurrentDatabase().getCourses());
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions() {
        if (actionGroups == null) {
            actionGroups = new ArrayList<>();

            // Cached after the first call, so every later call returns the same two dialog
            // instances.
            actionGroups.add(new SectionGroup(ActionType.ORGANIZE, List.of(
                    new OnlineStatusDialog(),
                    new StartEndTimeDialog())
            ));
        }
        return actionGroups;
    }

    protected void showBackupNotes() {
        // One note is shown for a layout backup, a coordination backup or both; with neither,
        // nothing is shown. The project's restorable backups are the layout backup, the backups
        // held by the options themselves the coordination backup.
        boolean areaBackupAvailable = BackupSettings.needsRestore();
        boolean waveBackupAvailable = BackupSettings.hasCurrentBackup();

        if (areaBackupAvailable && !waveBackupAvailable)
            ComponentFactory.showMessage(this, Messages.getString("generic.note"), Messages.getString("questorpro.onlineview.layout.backup.detected"));
        else if (waveBackupAvailable && !areaBackupAvailable)
                ComponentFactory.showMessage(this, Messages.getString("generic.note"), Messages.getString("questorpro.onlineview.coord.backup.detected"));
        else if(areaBackupAvailable && waveBackupAvailable)
                ComponentFactory.showMessage(this, Messages.getString("generic.note"), Messages.getString("questorpro.onlineview.coord.and.area.backup.detected"));
    }

    @Override
    protected AbstractModelEditor<Course> getTitle() {
        if (editor == null) {
            editor = new QuestionnaireOnlineEditor();
        }
        return editor;
    }

    @Override
    protected void setData(Course course) {
        // Writes the editor's values into the course; the editor field is null until getTitle has
        // run.
        editor.writeTo(course);
    }

    @Override
    protected void showItem(Course course) {
        editor.applyValue(course);
    }

    @Override
    protected List<ObservableTab<Course>> onEnter() {
        return null;
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.onlineview.ti");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.onlineview.bt");
    }

    @Override
    public String getIconName() {
        return "online";
    }

    @Override
    public void refresh() {
        // The note check runs on every refresh, so the note is shown again each time while either
        // backup flag stays true.
        showBackupNotes();
        super.refresh();
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.onlineview.ti");
    }

    @Override
    public String getTitleKey() {
        return "";
    }
}
