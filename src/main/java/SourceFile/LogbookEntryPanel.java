/*
 * Detail editor for one ServerJobLog: a status line, an HTML view of the entry message and an
 * editable notes area. The notes TextArea is created here but stored on the owning LogbookPanel,
 * which reads it back when saving the note, so both classes share that one component. Entries
 * whose job evaluation no longer matches the evaluation its job type currently resolves to are
 * shown locked, with an empty message and read-only notes. When the panel's selection becomes
 * empty, all three fields are cleared.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

class LogbookEntryPanel extends AbstractModelEditor<ServerJobLog> {
	private final JLabel statusLabel;
	private final HtmlPane notesArea;
	final LogbookPanel logbookPanel;

	LogbookEntryPanel(LogbookPanel panel) {
		super(false);
		this.statusLabel = ComponentFactory.createLabel();
		this.notesArea = new HtmlPane("");
		logbookPanel = panel;
		// buildContent places logbookPanel.noteArea in the layout, so it must be set before the
		// content is built.
		panel.noteArea = new TextArea(2, 1, this);
		rebuild();
		panel.setSelectionListener(() -> {

			if (logbookPanel.getSelectedCount() == 0) {
				initComponents();
			}
		});
	}

	@Override
	protected MigLayout createLayout() {
		return new MigLayout(new LC().insetsAll("5").alignX("left").alignY("top"));
	}

	@Override
	protected void buildContent(JPanel content) {
		content.add(statusLabel, new CC().wrap());

		content.add(ComponentFactory.createScrollPane((Component) notesArea), new CC().height("100:200:300").spanX().growX().push().wrap());
		content.add(ComponentFactory.createLabel2("Notizen"), new CC().alignX("left").wrap());
		content.add(ComponentFactory.createScrollPane((Component) logbookPanel.noteArea), new CC().height("50:100:200").spanX().growX().push());

	}

	@Override
	protected void applyValue(final ServerJobLog entry) {
		// The note is filled before the lock check, so a locked entry still shows its note, just
		// not editable.
		statusLabel.setText(String.format("Status: %s", entry.getState().getLabel()));

		logbookPanel.noteArea.setText(entry.getNote());

		if (isLocked(entry)) {
			notesArea.setText("");
			logbookPanel.noteArea.setEditable(false);

		} else {
			notesArea.setText(entry.getMessage());
			logbookPanel.noteArea.setEditable(true);
		}

	}

	/**
	 * Loads the job by id on every call and compares its evaluation with the one its type resolves
	 * against the current database; any difference locks the entry.
	 */
	private boolean isLocked(@NotNull ServerJobLog entry) {
		var job = ServerJob.loadFromDB2(entry.getJobId());
		var jobType = job.getType();
		return !job.getEvaluation().equals(
				jobType.resolveEvaluation(Application.getDatabase()));

	}

	@Override
	public void initComponents() {
		statusLabel.setText("");
		notesArea.setText("");
		logbookPanel.noteArea.setText("");

	}

	@Override
	public void init() {

	}

	@Override
	public String getTitle() {
		return "Ergebnis";
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return null;
	}

}
