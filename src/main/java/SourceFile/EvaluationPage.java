/*
 * Course view whose refresh first starts e-mail sending for the database and only afterwards
 * behaves as a normal table refresh. showDialog starts true. When sending finishes,
 * FinishedCallback sets it to false and calls refresh again, which then reaches the base refresh.
 * The table lists all database courses, and the only action section is an export section with
 * participant, file and raw data exports. There is no editor and no tab.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class EvaluationPage extends BasePanel
{
    private WaveExportTableModel tableModel;
    /**
     * Package-private so FinishedCallback can switch it; while it is true, each refresh starts
     * sending.
     */
    boolean showDialog = true;
    private List<DataSection<List<Course>>> columns;

    @Override
    protected AbstractDataTableModel<Course> onLeave()
    {
        // Created on first call and reused; getHeaderText uses it, so onLeave has to have run
        // before getHeaderText.
        if (tableModel == null)
            tableModel = new WaveExportTableModel();
        return tableModel;
    }

    @Override
    protected void getHeaderText()
    {
        tableModel.setItems(Application.getDatabase().getCourses());
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions()
    {
        // Built once and cached, so every call returns the same section objects.
        if (columns == null)
        {
            columns = new ArrayList<>();

            List<DataDialog<List<Course>>> exportPanel = new ArrayList<>();
            exportPanel.add(new ActionWrapper<>(new ExportParticipantsAction()));
            exportPanel.add(new ExportFileHandler());
            FormDialog<Course> fd = new FormDialog<>(RawDataExporter.getInstance());

            exportPanel.add(fd);

            columns.add(new SectionGroup<>(ActionType.EXPORT, exportPanel));
        }
        return columns;
    }

    @Override
    protected AbstractModelEditor<Course> getTitle()
    {
        return null;
    }

    @Override
    protected List<ObservableTab<Course>> onEnter()
    {
        return null;
    }

    /**
     * Empty hook: showItem routes here, while setData routes to onCourseShown.
     */
    protected void onCourseSet(Course item)
    {
    }

    protected void onCourseShown(Course item)
    {
    }

    @Override
    public void refresh()
    {
        if (showDialog)
        {
            // The callback calls refresh again when sending is done, this time with showDialog
            // false.
            Participant.startEmailSending(Application.getDatabase(), new FinishedCallback(this));
        }
        else
        {
            super.refresh();
        }
    }

    @Override
    protected String isShowErrorDialog()
    {
        return "Auswertungen erzeugen";
    }

    @Override
    public String getFinishError()
    {
        return "Auswertungen";
    }

    @Override
    public String getAction()
    {
        return "Auswertungen erzeugen";
    }

    /**
     * The export perspective's icon, as for {@link ExportPanel2}.
     */
    @Override
    public String getIconName()
    {
        return "mp_export";
    }

    @Override
    protected void setData(Object data)
    {
        onCourseShown((Course) data);
    }

    @Override
    protected void showItem(Object o)
    {
        onCourseSet((Course) o);
    }



}
