/*
 * Mouse handling for the crosses grid: each press, drag or release is mapped to a thumbnail cell
 * index, and clicks cycle the checkbox state of that cell's answer. mousePressed records the start
 * index in owner.selectedColumn and selectedRow, plus its grid position. mouseDragged toggles each
 * new cell the pointer enters. mouseReleased either toggles the pressed cell or, on a modified
 * double click, toggles a whole range. Every toggle re-verifies the answer's page and notifies the
 * view's listener when the page's stage changes.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoState;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.JOptionPane;

class CrossesMouseHandler extends MouseMotionAdapter implements MouseListener {
	final CrossesGrid owner;
	CrossesMouseHandler (CrossesGrid owner) { this.owner = owner; }

	// Drag-Behandlung
	public void mouseDragged (MouseEvent e) {
		if (e.isControlDown())
			return;

		if (owner.selectedColumn != -1) {
			//Position ermitteln
			int pixelSizeXY = owner.view.thumbnailSize + owner.cellGap;
			// The cell pitch is thumbnail plus gap, and mx and my measure past the thumbnail edge,
			// so both are <= 0 only over the thumbnail, not the gap. For example, thumbnailSize
			// 50, gap 4 and x 120 give column 2 and mx = 120-108-50 = -38, which is inside.
			int column = e.getX() / pixelSizeXY;
			int mx = e.getX() - column * pixelSizeXY - owner.view.thumbnailSize;
			int row = e.getY() / pixelSizeXY;
			int my = e.getY() - row * pixelSizeXY - owner.view.thumbnailSize;

			if (mx <= 0 && my <= 0 && row < owner.rows && column < owner.columns) {
				// Visible cells are laid out row by row starting at view.offset, so the item index
				// adds that offset.
				int x = row * owner.columns + column + owner.view.offset;
				// Only entering a different cell toggles, so moving within one cell does nothing.
				if (x != owner.selectedColumn) {
					if (x > -1 && owner.view.items != null && x < owner.view.items.size()) {
						toggleCheckbox(x);
						repaintCell(pixelSizeXY, column, row);
						// selectedColumn still equals the pressed index only before the first cell
						// change, so the pressed cell is toggled once when the drag leaves it.
						// hoverColumn and hoverRow locate that cell for repainting.
						if (owner.selectedRow == owner.selectedColumn) {
							toggleCheckbox(owner.selectedRow);
							repaintCell(pixelSizeXY, owner.hoverColumn, owner.hoverRow);
						}
						owner.selectedColumn = x;
					}
				}
			}
		}
	}

	public void mouseMoved (MouseEvent e) {
		int column = e.getX() / (owner.view.thumbnailSize + owner.cellGap);
		int mx = e.getX() - column * (owner.view.thumbnailSize + owner.cellGap) - owner.view.thumbnailSize;
		int row = e.getY() / (owner.view.thumbnailSize + owner.cellGap);
		int my = e.getY() - row * (owner.view.thumbnailSize + owner.cellGap) - owner.view.thumbnailSize;

		if (mx <= 0 && my <= 0 && row < owner.rows && column < owner.columns) {
			int x = row * owner.columns + column + owner.view.offset;
			List<CrossCell> items = owner.view.items;

			// Outside a thumbnail, or past the end of the item list, the tooltip is cleared.
			if (items != null && x < items.size()) {
				RecoAnswerData answer = items.get(x).answer;
				//Tooltip anzeigen
				String tooltip = (x + 1) + ": " + items.get(x).imageFile.getName() + " - " + answer.getQuestionId() + " / " + answer.getId();
				// Recognition values are appended only when dialogs are suppressed.
				if (SwingHelpers.getSuppressDialogs()) {
					tooltip += "-- gV: " + Stuff.formatNumber(answer.getGrayRating());
					tooltip += "; iW: " + Stuff.formatNumber(answer.getInnerWhite());
					tooltip += "; iWCC: " + answer.getInnerWhiteCompCount();
				}
				owner.setToolTipText(tooltip);
			} else
				owner.setToolTipText(null);
		} else
			owner.setToolTipText(null);
	}

	public void mousePressed (MouseEvent e) {
		int column = e.getX() / (owner.view.thumbnailSize + owner.cellGap);
		int mx = e.getX() - column * (owner.view.thumbnailSize + owner.cellGap) - owner.view.thumbnailSize;
		int row = e.getY() / (owner.view.thumbnailSize + owner.cellGap);
		int my = e.getY() - row * (owner.view.thumbnailSize + owner.cellGap) - owner.view.thumbnailSize;

		if (mx <= 0 && my <= 0 && row < owner.rows && column < owner.columns) {
			// Both fields take the same start index; mouseDragged moves selectedColumn while
			// selectedRow keeps the pressed cell.
			owner.selectedColumn = row * owner.columns + column + owner.view.offset;
			owner.selectedRow = owner.selectedColumn;
			owner.hoverColumn = column;
			owner.hoverRow = row;
		}
	}

	public void mouseReleased (MouseEvent e) {
		int pixelSizeXY = owner.view.thumbnailSize + owner.cellGap;
		int column = e.getX() / pixelSizeXY;
		int mx = e.getX() - column * pixelSizeXY - owner.view.thumbnailSize;
		int row = e.getY() / pixelSizeXY;
		int my = e.getY() - row * pixelSizeXY - owner.view.thumbnailSize;

		// A plain release toggles the pressed cell if the pointer is still on it. Ctrl, or Shift
		// while dialogs are suppressed, takes the bulk branch instead.
		if (!e.isControlDown() && !(e.isShiftDown() && SwingHelpers.getSuppressDialogs())) {
			if (mx <= 0 && my <= 0 && row < owner.rows && column < owner.columns) {
				int x = row * owner.columns + column + owner.view.offset;
				if (x == owner.selectedRow) {
					if (owner.view.items != null && x < owner.view.items.size()) {
						toggleCheckbox(x);
						repaintCell(pixelSizeXY, column, row);
					}
				}
			}
		} else {
			// A bulk change needs a double click and toggles every item from the pressed index to
			// the end of the list. It asks first when more than 10 items would change; for
			// example, 100 items pressed at 85 give n = 15 and a dialog.
			if (e.getClickCount() != 2)
				return;

			int n = owner.view.items.size() - owner.selectedColumn;
			if (n > 10 && JOptionPane.showConfirmDialog(owner, Messages.getString("recocrossesview.confirm.mass.change", n), Messages.getString("recocrossesview.confirm.mass.change.ti"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;

			for (int x=owner.selectedColumn; x<owner.view.items.size(); x++)
				toggleCheckbox(x);

			// The whole grid is repainted because many cells may have changed.
			owner.repaint();
		}

		// Reset to -1 so that a drag without a new press does nothing.
		owner.selectedColumn = -1;
		owner.selectedRow = -1;
	}

	// Schaltet den Zustand der Markierung weiter
	protected void toggleCheckbox (int x) {
		// Cycles the answer state in an order set by the view's state. With view state EMPTY the
		// cycle is EMPTY, MARKED, UNDECIDED, back to EMPTY. CORRECTED runs a four-step cycle, and
		// any other view state switches between UNDECIDED and that state. Indexes out of range are
		// ignored.
		if (x < 0 || x >= owner.view.items.size())
			return;

		CrossCell item = owner.view.items.get(x);

		RecoAnswerData answer = item.answer;

		RecoState value = answer.getCheckboxState();

		if (owner.view.state == RecoState.EMPTY)
			if (value == RecoState.EMPTY)
				answer.setCheckboxState(RecoState.MARKED);
			else if (value == RecoState.MARKED)
				answer.setCheckboxState(RecoState.UNDECIDED);
			else
				answer.setCheckboxState(RecoState.EMPTY);
		else if (owner.view.state == RecoState.MARKED)
			if (value == RecoState.MARKED)
				answer.setCheckboxState(RecoState.EMPTY);
			else if (value == RecoState.EMPTY)
				answer.setCheckboxState(RecoState.UNDECIDED);
			else
				answer.setCheckboxState(RecoState.MARKED);
		else if (owner.view.state == RecoState.UNDECIDED)
			if (value == RecoState.UNDECIDED)
				answer.setCheckboxState(RecoState.MARKED);
			else if (value == RecoState.MARKED)
				answer.setCheckboxState(RecoState.EMPTY);
			else
				answer.setCheckboxState(RecoState.UNDECIDED);
		else if (owner.view.state == RecoState.CORRECTED)
			if (value == RecoState.CORRECTED)
				answer.setCheckboxState(RecoState.MARKED);
			else if (value == RecoState.MARKED)
				answer.setCheckboxState(RecoState.EMPTY);
			else if (value == RecoState.EMPTY)
				answer.setCheckboxState(RecoState.UNDECIDED);
			else
				answer.setCheckboxState(RecoState.CORRECTED);
		else
			if (value != RecoState.UNDECIDED)
				answer.setCheckboxState(RecoState.UNDECIDED);
			else
				answer.setCheckboxState(owner.view.state);

		ScanDirectories scanDirs = Application.getInstance().getDefaultHli();
		// The stored stage is read before verify runs, so the listener fires only when the result
		// differs.
		ProcessingStage previousState = owner.view.verificationStates.get(item.pageFile);
		ProcessingStage newState = owner.view.verify(scanDirs, item.pageFile, item.pageData);

		if (owner.view.listener != null && previousState != newState)
			owner.view.listener.onVerificationStateChanged();
	}

	/**
	 * Repaints only this one cell, including its gap, at its pixel position.
	 */
	private void repaintCell (int pixelSizeXY, int column, int row) {
		owner.repaint(column * pixelSizeXY, row * pixelSizeXY, pixelSizeXY, pixelSizeXY);
	}

	public void mouseClicked (MouseEvent e) {}
	public void mouseEntered (MouseEvent e) {}
	public void mouseExited (MouseEvent e) {}
}
