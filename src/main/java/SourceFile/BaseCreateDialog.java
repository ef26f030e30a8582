/*
 * Base for dialogs that create one item at a time from an editor model. createContent stacks a
 * hidden message strip, the model's panel and an optional extra panel in a vertical scroll pane.
 * When the inherited check passes, validateInput queues a CreateDialogTask, which calls the
 * subclass's create, resets the model and reports the created name through showMessage.
 * createContent must have run before showMessage or doAction, since both use the message panel it
 * builds. Subclasses supply create and may override isKeepOpen, createExtraPanel, afterSave,
 * validateSelection and getProgressDialogLevel.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class BaseCreateDialog<T, S extends AbstractModelEditor<T>> extends DataDialog {
	protected final S model;
	/**
	 * One task instance is reused for every create run of this dialog.
	 */
	private final ActionTask runner;
	/**
	 * Package-visible so CreateDialogTask can scroll the view back to the top after a create.
	 */
	JScrollPane scrollPane;

	private MigPanel messagePanel;
	private JLabel messageLabel;

	protected BaseCreateDialog(String aName, S model) {
		super(aName);
		this.model = model;

		runner = new CreateDialogTask(this);
	}

	public boolean isKeepOpen() {
		return false;
	}

	@Override
	public String getName() {
		return "Neu";
	}

	@Override
	public String getDetails() {
		return getTitle();
	}

	@Override
	public String getSubtitle() {
		return "tb_create_new";
	}

	@Override
	public String getActionText() {
		return getTitle();
	}

	@Override
	public String getOkText() {
		return isKeepOpen()
				? "Speichern"
						: "Anlegen";
	}

	@Override
	public String getCancelText() {
		return "Beenden";
	}

	@Override
	public boolean validateInput() {
		// The create task is queued only when the inherited validation passes; the return value is
		// isKeepOpen either way, which is false by default.
		if (super.validateInput())
			ActionRunner.enqueueAction(runner);
		return isKeepOpen();
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	protected JComponent createExtraPanel() {
		return null;
	}

	@Override
	public JComponent createContent() {
		messageLabel = new JLabel(Messages.getString("createparticipantsdialog.la.last.created"));
		messagePanel = new MigPanel();
		messagePanel.add(messageLabel);
		messagePanel.setBackground(Application.getConfig().getInfoBackground());
		messagePanel.setBorder(new MatteBorder(1, 1, 1, 1, Application.getConfig().getInfoBorderColor()));
		messagePanel.setOpaque(true);
		messagePanel.setVisible(false);

		MigPanel inner = new MigPanel(new LC().wrapAfter(1).fill());
		inner.add(messagePanel, new CC().push().grow());
		inner.add(model.getPanel(), new CC().grow());

		JComponent extra = createExtraPanel();
		if (extra != null) {
			inner.add(extra, new CC().alignY("top").growX());
		}

		scrollPane = GuiFactory.createScrollPane(inner,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		return scrollPane;
	}

	public String validateSelection(List<T> value) {
		return null;
	}

	@Override
	public String check(Object value) {
		// Raw cast: value is taken as a List of T, and the default validateSelection accepts any
		// list by returning null.
		return validateSelection((List) value);
	}

	/**
	 * The items the dialog was started for, as handed to {@link #apply(Object)}.
	 */
	@SuppressWarnings("unchecked")
	protected List<T> getSelectedItems() {
		return (List<T>) value;
	}

	@Override
	public String getNotApplicableMessage() {
		return null;
	}

	protected abstract String create(ProgressReporter2 pl);

	protected void afterSave() {
	}

	void showMessage(String s) {
		messageLabel.setText(s);
		// The strip shows only when Stuff.isEmpty(s, true) is false; pack then resizes the window
		// to the changed content.
		messagePanel.setVisible(!Stuff.isEmpty(s, true));
		pack();
		repaint();
		revalidate();
	}

	protected DuplexMode getProgressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override
	public String getErrorMessage() {
		return model.getErrorMessage();
	}

	@Override
	public void doAction() {
		model.initComponents();
		messagePanel.setVisible(false);
		afterSave();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// After the first show, the current bounds win over the requested ones as long as their
		// size fits the screen, so the window keeps its place and size; otherwise the requested
		// values apply.
		if (!isFirstShow()) {
			Rectangle bounds = getBounds();
			if (SwingHelpers.fitsScreen(bounds.getSize())) {
				super.setBounds(
						(int) bounds.getX(),
						(int) bounds.getY(),
						(int) bounds.getWidth(),
						(int) bounds.getHeight());
				return;
			}
		}
		super.setBounds(x, y, width, height);
	}
}
