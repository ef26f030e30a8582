/*
 * Lets the user edit the allowed point values as text, one or more per line. onShow fills the text
 * from the owner's current points, and the insert-all button fills in every multiple of the
 * interval from 0 to the maximum. On confirm, validateInput parses the text, runs the owner's
 * validate on the result and shows the first error. The dialog reads the owner's package-level
 * fields maxPoints, scale, formatter and points directly.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.text.ParseException;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class PointsRestrictorDialog extends AbstractDialog {

	private JTextArea textArea = new JTextArea(6, 20);
	final PointsRestrictor owner;

	PointsRestrictorDialog(PointsRestrictor owner2, String title) {
		super(title, AppFrame.getFrame());
		this.owner = owner2;
	}

	@Override
	public boolean validateInput() {
		String error = findError();
		if (error != null) {
			SwingHelpers.showErrorMessage(error);
			return false;
		}
		return true;
	}

	@Override
	public JComponent createContent() {
		JButton insertAll = new JButton(Messages.getString("pointsrestrictor.bt.insertall"));
		insertAll.addActionListener(e -> {
			textArea.setText("");
			// Steps by the interval in thousandths, so the step must be positive for the loop to
			// end; a maximum of 2000 with a step of 500 lists 0, 500, 1000, 1500 and 2000.
			for (int i = 0; i <= owner.maxPoints; i += owner.scale.thousandths) {
				try {
					textArea.append(owner.formatter.valueToString(i));
					textArea.append("\n");
				} catch (ParseException e1) {
				}
			}
			SwingHelpers.resetCaretAndScroll(textArea);
		});
		ScrollablePanel p = new ScrollablePanel(new LC().fill().wrapAfter(1));
		p.add(insertAll, new CC().pushX());
		p.add(new JLabel(Messages.getString("pointsrestrictor.la.restrict")));
		p.add(SwingHelpers.wrapInScrollPane(textArea), new CC().grow().push().minHeight("150"));
		return p;
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public void onShow() {
		// Clearing first keeps a reopened dialog from appending to the text it showed before.
		textArea.setText("");
		for (int p : owner.points) {
			try {
				textArea.append(owner.formatter.valueToString(p));
				textArea.append("\n");
			} catch (ParseException e) {
				PointsRestrictor.logger.log(Level.SEVERE, "Ignoriere ungültigen Wert für Teilpunktzahl:" + p);
			}
		}
		SwingHelpers.resetCaretAndScroll(textArea);
	}

	/**
	 * Each line has every dot turned into a comma and is split on whitespace. An empty line or
	 * leading whitespace yields an empty token, which the formatter reads as 0, so empty text
	 * gives {0}. The TreeSet sorts the values and drops duplicates, and validate relies on that
	 * ascending order.
	 */
	Set<Integer> parsePoints() throws ParseException {
		Set<Integer> n = new TreeSet<>();
		String[] tokens = textArea.getText().split("\n");
		for (String line : tokens) {
			line = line.replaceAll("\\.", ",");
			String[] numbers = line.split("\\s+");
			for (String number : numbers) {
				try {
					// A NumberFormatException is rethrown as a ParseException so callers handle a
					// single exception type.
					n.add((Integer) owner.formatter.stringToValue(number));
				} catch (NumberFormatException ex) {
					throw new ParseException(ex.getMessage(), 0);
				}
			}
		}
		return n;
	}

	/**
	 * Returns null when the text parses and passes validation, otherwise the parse or validation
	 * message.
	 */
	private String findError() {
		try {
			Set<Integer> parsed = parsePoints();
			String error = owner.validate(parsed);
			return (error == null) ? null : error;
		} catch (ParseException e2) {
			return e2.getMessage();
		}
	}
}
