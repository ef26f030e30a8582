/*
 * Modal Swing dialog with one text field per MigLayout constraint string. The constructor chooses
 * which fields appear. addField fills each field and attaches a ConstraintFieldKeyAdapter that is
 * given this dialog and that field. showDialog blocks inside setVisible(true) until OK or Cancel
 * hides the dialog. The caller then reads the text fields, which, like okButton, are
 * package-visible so the adapter can reach them.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Design-time editor for MigLayout constraints, opened by ContextMenuEventQueue: either the
 * constraints of one component (when component constraints are handed in) or the layout, row and
 * column constraints of a container. While the user types, ConstraintFieldKeyAdapter parses each
 * field and enables OK only for text that parses.
 */
class ConstraintEditDialog extends JDialog {

	/** Background of a field whose text does not parse. */
	static final Color errorColor = new Color(255, 200, 200);

	final JTextField layoutField = new JTextField();
	final JTextField rowField = new JTextField();
	final JTextField columnField = new JTextField();
	final JTextField componentField = new JTextField();
	final JButton okButton = new JButton("OK");

	private boolean confirmed;

	/**
	 * A non-null component constraint shows only the component field; otherwise the layout, row
	 * and column fields are shown. Null values start as empty text.
	 */
	ConstraintEditDialog(JFrame owner, String layoutConstraints, String rowConstraints, String columnConstraints,
			String componentConstraints) {
		super(owner, "Constraints", true);
		// Two columns: labels in the first, fields in the second, which grows and fills. "wrap 2"
		// starts a new row after every label and field pair.
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]"));
		if (componentConstraints != null) {
			addField(panel, "Component", componentField, componentConstraints);
		} else {
			addField(panel, "Layout", layoutField, layoutConstraints);
			addField(panel, "Rows", rowField, rowConstraints);
			addField(panel, "Columns", columnField, columnConstraints);
		}

		JButton cancelButton = new JButton("Cancel");
		// OK sets confirmed before hiding, so showDialog, which returns once setVisible(true)
		// comes back, reports true. Cancel only hides.
		okButton.addActionListener(e -> {
			confirmed = true;
			setVisible(false);
		});
		cancelButton.addActionListener(e -> setVisible(false));
		// "span" puts the buttons on their own row across both columns, and "split 2" places both
		// in that one cell. The ok and cancel tags let MigLayout order the two buttons by the
		// platform's button order.
		panel.add(okButton, "span, split 2, tag ok");
		panel.add(cancelButton, "tag cancel");

		setContentPane(panel);
		getRootPane().setDefaultButton(okButton);
	}

	private void addField(JPanel panel, String label, JTextField field, String value) {
		field.setText(value != null ? value : "");
		field.addKeyListener(new ConstraintFieldKeyAdapter(this, field));
		panel.add(new JLabel(label));
		panel.add(field, "wmin 400");
	}

	/**
	 * Shows the modal dialog and waits until it is closed.
	 *
	 * @return true when it was closed with OK
	 */
	boolean showDialog() {
		// Reset first, so a dialog shown again reports this showing rather than an earlier OK.
		confirmed = false;
		setVisible(true);
		return confirmed;
	}
}
