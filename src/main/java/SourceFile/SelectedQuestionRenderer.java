package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

/**
 * Highlights cells of the selected question and works out the question per row from the row's
 * group.
 */
public class SelectedQuestionRenderer extends NumberCellRenderer {

	private int questionIndex;
	private int currentRow;
	final KlausResultTableModel model;

	public SelectedQuestionRenderer(KlausResultTableModel model, int questionIndex) {
		super();
		this.model = model;
		this.questionIndex = questionIndex;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		///  Get the proper renderer
		JComponent c = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// Uses the row stored by setCurrentRow, not the row argument, so the caller has to set it
		// before each render.
		Course course = model.getRow(currentRow);
		// Follows the permutation group of the row, so one column can show different questions.
		Frage currentQuestion = model.findFrage(course, questionIndex);
		//  Setup renderer colors
		if (currentQuestion != null && currentQuestion.equals(model.selectedFrage)) {
			if (isSelected) {
				//  Renderer for selected questions while the cell itself is selected.
				c.setBackground(Color.WHITE);
				c.setForeground(Color.BLACK);
				c.setBorder(new LineBorder(UiConstants.SOFT_BLUE, 1));
			} else {
				//  Renderer for selected questions
				if (KlausApplication.getExamModel().getPartCount() > 1 && !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
					// marked if more than one part
					c.setBackground(UiConstants.SOFT_BLUE);
				} else {
					// unmarked
					c.setBackground(table.getBackground());
				}

				c.setForeground(Color.BLACK);
				// Clears the border left over from the selected state, since the component is
				// reused.
				c.setBorder(null);
			}
		} else if (isSelected) {
			//  Renderer for selected cells not corresponding to selected question.
			c.setBackground(table.getSelectionBackground());
			c.setForeground(table.getSelectionForeground());
			c.setBorder(null);
		} else {
			//  Renderer for unselected cells not corresponding to selected question or any cell
			c.setBackground(table.getBackground());
			c.setForeground(table.getForeground());
			c.setBorder(null);
		}
		return c;
	}

	void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}
}
