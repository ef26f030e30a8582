/*
 * Dialog that switches several courses online or offline at once. createContent builds the three
 * radio options and the heading only once, and then returns the cached panel; it must run before
 * the other methods, which use these fields. doAction sets the heading and selects the no-change
 * option. With no-change selected, getErrorMessage and getAction both return null, so nothing
 * runs. Otherwise the shared OnlineStatusTask receives the selected courses and, through
 * setSendPush, whether they go online.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Dialog, um Onlinestatus mehrerer Erhebungen zu setzen.
 */
public class OnlineStatusDialog extends DataDialog {
	private static final Logger LOGGER = Logger.getLogger(OnlineStatusDialog.class.getName());
	private ScrollablePanel panel;
	private JLabel infoLabel;
	private RadioOption keepOption;
	private RadioOption onlineOption;
	private RadioOption offlineOption;
	/**
	 * One task instance is reused. getAction reconfigures it on every call, so any task returned
	 * earlier changes as well.
	 */
	private OnlineStatusTask task = new OnlineStatusTask();

	public OnlineStatusDialog() {
		super("Onlinestatus ändern");
	}

	@Override
	public String getErrorMessage() {
		if (keepOption.isSelected()) {
			return null;
		}
		// The online selection becomes the task's push flag before the task builds its error text
		// for the selected course list.
		task.setSendPush(onlineOption.isSelected());
		return task.buildError((List) value);
	}

	@Override
	public ActionTask getAction() {
		if (keepOption.isSelected()) {
			return null;
		}
		// The check is done in getErrorMessage; the task gets the selected courses here.
		task.apply(value);
		task.setSendPush(onlineOption.isSelected());
		return task;
	}

	@Override
	public String getName() {
		return "Onlinestatus ändern";
	}

	@Override
	public String getSubtitle() {
		return "tb_change_online_status";
	}

	@Override
	public void doAction() {
		infoLabel.setText("Onlinestatus für mehrere " + Course.getTermNamePlural() + " ändern");
		keepOption.setSelected(true);
		offlineOption.setSelected(false);
		onlineOption.setSelected(false);
	}

	@Override
	public String getActionText() {
		return "Onlinestatus ändern";
	}

	@Override
	public JComponent createContent() {
		if (panel == null) {
			panel = new ScrollablePanel();
			keepOption = new RadioOption("keine Änderung", null, true);
			offlineOption = new RadioOption("offline", null, true);
			onlineOption = new RadioOption("online", null, false);
			ButtonGroup group = new ButtonGroup();
			group.add(keepOption);
			group.add(offlineOption);
			group.add(onlineOption);
			infoLabel = SwingHelpers.addHeading(panel, "");

			panel.add(keepOption, new CC().wrap());
			panel.add(offlineOption, new CC().wrap());
			panel.add(onlineOption, new CC().wrap());
		}
		return panel;
	}

	/**
	 * Returns no error for any course list, so check never blocks the dialog.
	 */
	public String buildError(List<Course> courses) {
		return null;
	}

	@Override
	public String check(Object params) {
		return buildError((List) params);
	}
}
