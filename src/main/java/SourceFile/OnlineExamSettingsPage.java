/*
 * Page listing the online exams held on the server, with a header showing the server URL and extra
 * actions to delete an exam or save its raw data. Data comes from an ExamListTask. getPreTask
 * creates it once, and when the task finishes it writes the server URL into the header label,
 * fills the exam table model and refreshes the page. The header must already exist when the task
 * finishes, because the listener writes to serverStatusLabel.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * The page holding the current online exam's settings/status
 */
public class OnlineExamSettingsPage extends BasePanel {

	/**
	 * The single table model handed out by onLeave; the refresh task replaces its exams.
	 */
	private OnlineExamTableModel examTableModel = new OnlineExamTableModel();
	private ExamListTask refreshTask;
	/**
	 * Created in createHeader2 and written only by the refresh task's finished listener.
	 */
	private JLabel serverStatusLabel;

	@Override
	protected ScrollablePanel createHeader2(final Color color) {
		ScrollablePanel headerPanel = new ScrollablePanel(new LC().insets("0", "5", "0", "0"));
		headerPanel.setBackground(color);
		JLabel l1 = ComponentFactory.createLabel2("Prüfungsserver:");
		l1.setForeground(Color.WHITE);
		headerPanel.add(l1, new CC().gapAfter("rel"));
		serverStatusLabel = ComponentFactory.createLabel();
		serverStatusLabel.setForeground(Color.WHITE);
		// The status label grows to take the remaining header width.
		headerPanel.add(serverStatusLabel, new CC().growX().pushX());
		return headerPanel;
	}

	@Override
	protected AbstractModelEditor<OnlineExamMetadata> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<OnlineExamMetadata>> onEnter() {
		return null;
	}

	@Override
	protected AbstractDataTableModel<OnlineExamMetadata> onLeave() {
		return examTableModel;
	}

	@Override
	protected void getHeaderText() {
	}

	@Override
	public String getIconName() {
		return "einstellungen";
	}

	@Override
	protected String isShowErrorDialog() {
		return "Status";
	}

	@Override
	public String getSubtitle() {
		return "Status";
	}

	@Override
	public String getFinishError() {
		return "Status";
	}

	@Override
	public String getAction() {
		return "Status der Online-Prüfung, pro Prüfling";
	}

	/**
	 * Adds the actions for deleting an exam on the server and saving its raw data
	 */
	@Override
	protected List<DataSection<List<OnlineExamMetadata>>> getExtraActions() {
		List<DataSection<List<OnlineExamMetadata>>> actions = new ArrayList<>();
		// Both actions share one ORGANIZE group, and the delete button gets this page so it can
		// rerun getPreTask after deleting.
		actions.add( new SectionGroup( ActionType.ORGANIZE, List.of(
				new DeleteExamButton( this ),
				new ActionWrapper<>( new SaveRawDataAction() )) ));
		return actions;
	}

	@Override
	public ActionTask getPreTask() {
		// Created lazily and then reused, so repeated calls return the same task with one listener
		// attached.
		if (refreshTask == null) {
			refreshTask = new ExamListTask();
			refreshTask.setFinishedListener( () -> {
				serverStatusLabel.setText( OnlineServerSettingsPage.getServerUrl() );
				examTableModel.setExams( refreshTask.getExamList() );
				super.refresh();
			} );
		}
		return refreshTask;
	}

	@Override
	protected void setData( @NotNull final Object data ) {
		onExamLoaded( (OnlineExamMetadata) data );
	}

	protected void onExamLoaded( @NotNull final OnlineExamMetadata data ) {
	}

	@Override
	protected void showItem( @NotNull final Object item ) {
		onExamSaved( (OnlineExamMetadata) item );
	}

	protected void onExamSaved( @NotNull final OnlineExamMetadata data ) {
	}
}
