/*
 * Key listener for one of the constraint dialog's text fields. Enter clicks the dialog's OK
 * button. Any other key schedules a one-shot check 50 ms later. That check parses the field's text
 * with the MigLayout parser that matches the field, then colours the field and enables or disables
 * OK by the outcome.
 */
package SourceFile;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.Timer;

import net.miginfocom.layout.ConstraintParser;

class ConstraintFieldKeyAdapter extends KeyAdapter {

	final JTextField textField;
	final ConstraintEditDialog owner;

	ConstraintFieldKeyAdapter(ConstraintEditDialog owner, JTextField textField) {
		this.owner = owner;
		this.textField = textField;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.okButton.doClick();
		} else {
			final JTextField textFieldWrapper = textField;

			// keyPressed runs before a typed character reaches the field, so the text is read in
			// the delayed callback to see the updated content.
			Timer timer = new Timer(50, timerEvent -> {
				String text1 = textFieldWrapper.getText();

				// parse and set error indicator
				try {
					if (textFieldWrapper == owner.layoutField) {
						ConstraintParser.parseLayoutConstraint(text1);
					} else if (textFieldWrapper == owner.rowField) {
						ConstraintParser.parseRowConstraints(text1);
					} else if (textFieldWrapper == owner.columnField) {
						ConstraintParser.parseColumnConstraints(text1);
					} else if (textFieldWrapper == owner.componentField) {
						ConstraintParser.parseComponentConstraint(text1);
					}

					// no error
					textFieldWrapper.setBackground(Color.WHITE);
					// A field that is none of the four known fields is not parsed and is treated
					// as valid.
					owner.okButton.setEnabled(true);
				} catch (Throwable ex) {
					// error
					textFieldWrapper.setBackground(ConstraintEditDialog.errorColor);
					owner.okButton.setEnabled(false);
				}
			});

			timer.setRepeats(false);
			timer.start();
		}
	}
}
