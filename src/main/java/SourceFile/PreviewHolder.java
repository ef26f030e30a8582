package SourceFile;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Holds everything that is needed to preview slave sheets effectively. It also
 * takes care of coloring the background of this display.
 */
public class PreviewHolder {

	Alignment2 alignment;

	AnnotatedPageView scrollPane;

	ImgRecPair recFile;

	private ScrollablePanel wrapper;

	private JComponent target;

	private boolean fixedSize;

	/**
	 * In fixed mode no scroll pane or wrapper exists; every method that uses them checks fixedSize
	 * first.
	 */
	public PreviewHolder(Alignment2 align, boolean fixed, JComponent coloredTarget) {
		this.alignment = align;
		this.target = coloredTarget;
		if (!fixed) {
			scrollPane = new PreviewScrollPane(this);
			scrollPane.setMouseListener(new ViewerMouseListener(this));
			scrollPane.setDrawAnnotations(false);
			wrapper = new ScrollablePanel(new LC().fill().insets("0"));

			scrollPane.getScrollPane().addComponentListener(new ViewerResizeListener(this));
			scrollPane.getScrollPane().getViewport().addChangeListener(new ViewportChangeListener(this));

			wrapper.add(scrollPane.getScrollPane(), new CC().alignX("center").grow().push());
		}
		this.fixedSize = fixed;
	}

	public void setViewRect(Rectangle viewRect) {
		if (!fixedSize && getRecFile() != null) {
			scrollPane.scrollToRect(viewRect);
		}
	}

	public void setZoom(double factor) {
		if (!fixedSize && getRecFile() != null) {
			scrollPane.setZoomFactor(factor);
			// Reloads the page later on the event thread so the new zoom factor is applied first.
			SwingUtilities.invokeLater(() -> PageFactory.paintPage(recFile, scrollPane));
		}
	}

	/**
	 * Get a new background color and apply it to the target of this holder
	 */
	void updateBackground() {
		// Reads the current file anew before asking for its colors; the staple result stays.
		if (getRecFile() != null) {
			PageFactory.evictPage(getRecFile());
		}
		Color color = PageFactory.getBoxColors(getRecFile())[0];
		
		if (color.equals(PageColors.textBackground)) {
			// A plain text background is replaced by an accent color, chosen by alignment, to keep
			// the preview distinct.
			color = alignment.equals(Alignment2.CENTER) ? PageColors.accentColor : PageColors.selectionColor;
		}
		target.setBackground(color);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String str = "";
		str += "Alignment" + ":" + alignment + "; ";
		if (recFile != null) {
			str += "actual rec-file" + ":" + recFile.getRecHash() + "; ";
		} else {
			str += "actual rec-file" + ":" + null + "; ";
		}
		return str;
	}

	public JComponent getComponent() {
		// Fixed mode returns a new empty panel on every call.
		return fixedSize ? new ScrollablePanel() : scrollPane.getScrollPane();
	}

	/**
	 * Background, zoom and page are updated only when not in fixed mode.
	 */
	public void setRecFile(ImgRecPair recfile) {
		this.recFile = recfile;

		if (!fixedSize) {
			updateBackground();
			scrollPane.resetZoom();
			SwingUtilities.invokeLater(() -> PageFactory.paintPage(this.recFile, scrollPane));
		}
	}

	public ImgRecPair getRecFile() {
		return recFile;
	}
}
