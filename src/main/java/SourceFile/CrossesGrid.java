package SourceFile;

import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;

import javax.swing.JComponent;

/**
 * The view for the page in the {@code CrossesView} to show a grid of thumbnails of answers.
 */
class CrossesGrid extends JComponent {

	final CrossesView view;
	int selectedColumn = -1, selectedRow = -1;
	int hoverColumn = -1, hoverRow = -1;
	int columns, rows, cellGap;

	/** A stroke whose width depends on the current {@link CrossesView#thumbnailSize}. */
	private BasicStroke stroke;

	CrossesGrid(CrossesView view) {
		this.view = view;
		addListeners();
	}

	private void addListeners() {
		CrossesMouseHandler crossesMouseHandler = new CrossesMouseHandler(this);
		addMouseMotionListener(crossesMouseHandler);
		addMouseListener(crossesMouseHandler);
	}

	@Override
	protected void paintComponent(Graphics g1) {
		// Recomputed each paint so a resize changes columns and rows immediately.
		updateLayout();
		Rectangle clip = g1.getClipBounds();
		int loColumn = 0, hiColumn = columns, loRow = 0, hiRow = rows;
		if(clip != null) {
			int d = view.thumbnailSize + cellGap;
			// Visible range widened by two cells on each side around the clip.
			loColumn = Math.max(0, clip.x / d - 2);
			hiColumn = Math.min(columns, (clip.x + clip.width) / d + 2);
			loRow = Math.max(0, clip.y / d - 2);
			hiRow = Math.min(rows, (clip.y + clip.height) / d + 2);
		}

		List<CrossCell> items = view.items;
		if(items == null) return;

		int m = items.size();
		boolean repaint = false;

		Graphics2D g = (Graphics2D) g1;
		Stroke oldStroke = g.getStroke();
		if(stroke == null) stroke = new BasicStroke(Math.min(Math.max(1f, view.thumbnailSize / 15f), 4f));
		g.setStroke(stroke);
		ScanDirectories scanDirs = Application.getScanDirectories();
		boolean changed = false;
		for(int r = loRow; r < hiRow; r++) {
			for(int c = loColumn; c < hiColumn; c++) {
				int i = r * columns + c + view.offset;
				int x = c * (view.thumbnailSize + cellGap);
				int y = r * (view.thumbnailSize + cellGap);

				if(i < m) {
					CrossCell e = items.get(i);

					// Record a page's stage the first time it is painted, before marking answers
					// visited changes it.
					if(view.verificationStates.get(e.pageFile) == null) {
						// add all newly seen pages to be aware of the original state
						view.verificationStates.put(e.pageFile,ScanDirectories.stateOf(e.pageData));
					}

					ProcessingStage oldState = view.verificationStates.get(e.pageFile);
					// Each page shown in the crossesView corresponds to one recFile which has to be saved eventually
					RecoAnswerData answerData = e.answer;
					// mark the shown answer as visited in the crosses view
					answerData.setVisitedInCrossesView(true);
					synchronized(view.dirtyFiles) {
						view.dirtyFiles.add(e.pageFile);
					}
					changed |= oldState != view.verify(scanDirs, e.pageFile,e.pageData);

					if(!repaint) {
						if(e.hasThumbnail()) {
							e.paintThumbnail(g, x, y, view.thumbnailSize);
						}
						else {
							repaint = true;
							// Stop painting thumbnails on this pass; the loader repaints when
							// images are ready.
							view.updateDisplay();
						}
					}

					// outer rectangle shows answer's checkbox state (unless it's the view state)
					RecoState boxState = answerData.getCheckboxState();
					if(boxState == RecoState.UNDECIDED) {
						g.setColor(UiColors.RED);
					}
					else if(boxState == view.state) {
						g.setColor(Color.LIGHT_GRAY);
					}
					else if(boxState == RecoState.MARKED) {
						g.setColor(UiColors.BLUE);
					}
					else if(boxState == RecoState.EMPTY) {
						g.setColor(UiColors.WARNING_AMBER);
					}
					g.drawRect(x, y, view.thumbnailSize, view.thumbnailSize);

					// fill the inner rectangle unless the checkbox state is the view state
					if(boxState != view.state) {
						if(boxState == RecoState.UNDECIDED) {
							g.setColor(UiColors.RED_LIGHT);
						}
						else if(boxState == RecoState.MARKED) {
							g.setColor(UiColors.BLUE_LIGHT);
						}
						else if(boxState == RecoState.EMPTY) {
							g.setColor(UiColors.WARNING_AMBER_LIGHT);
						}
						g.fillRect(x + 1, y + 1, view.thumbnailSize - 2, view.thumbnailSize - 2);
					}
				}
			}
		}
		// Listener is told only when some page moved to another stage.
		if(view.listener != null && changed) view.listener.refresh3();
		g.setStroke(oldStroke);
	}

	public void updateLayout() {
		cellGap = view.thumbnailSize / 10;
		stroke = new BasicStroke(Math.min(Math.max(1f, view.thumbnailSize / 15f), 4f));
		// Gap is a tenth of the thumbnail size, held between 2 and 6; e.g. size 20 gives 2, size
		// 80 gives 6.
		cellGap = Math.max(2, cellGap);
		cellGap = Math.min(6, cellGap);
		// Adding one gap lets the last cell fit without its trailing gap.
		columns = (getWidth() + cellGap) / (view.thumbnailSize + cellGap);
		rows = (getHeight() + cellGap) / (view.thumbnailSize + cellGap);
		// restrict to 5000 cells
		if(columns > 0) rows = Math.min(rows, 5000 / columns);
	}

	public int getCellsPerPage() {
		return rows * columns;
	}
}
