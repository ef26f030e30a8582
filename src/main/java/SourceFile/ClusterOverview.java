/*
 * Shows every cluster as a section in a scrolling list, followed by one section for pages outside
 * any cluster, and highlights the current page together with its two neighbours. setData only
 * stores the lists; refresh must follow to rebuild the sections. showPages first restores the
 * colours of the panels it highlighted last time, then finds the new panels, scrolls to the centre
 * one and recolours them.
 */
package SourceFile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ClusterOverview extends PageOverviewTab {

	private SectionList sectionList = new SectionList();
	List<SectionPanel> sections = new ArrayList<>();
	private List<Cluster> clusters = new ArrayList<>();
	private List<ImgRecPair> unclustered = new ArrayList<>();

	private ImgRecPair leftPage = null;
	private ImgRecPair centerPage = null;
	private ImgRecPair rightPage = null;
	private MigPanel[] shownPanels;

	public List<JComponent> getComponents() {
		return List.of(sectionList);
	}

	@Override
	public void refresh() {
		sections.clear();
		sectionList.clear();
		// Each section gets the number of pages in the sections before it; with clusters of 3 and
		// 2 pages the offsets are 0 and 3, and the loose pages start at 5.
		int papersSum = 0;
		for (Cluster c : clusters) {
			SectionPanel sp = new SectionPanel(c, papersSum);
			papersSum += c.size();
			sections.add(sp);
			sectionList.addSection(sp);
		}
		if (!unclustered.isEmpty()) {
			SectionPanel sp = new SectionPanel(Cluster.getUngeheftetName(), unclustered, ClusterState.UNCLUSTERED_PAGES, papersSum);
			sectionList.addSection(sp);
			sections.add(sp);
		}
	}

	@Override
	public String getTitle() {
		return "Seitenübersicht";
	}

	/**
	 * @param pages
	 *            {leftPage, centerPage, rightPage} mit null wenn nicht
	 *            vorhanden
	 * @param sectionIndex - Abschnitt, Section, hier in der Übersicht
	 */
	public void showPages(ImgRecPair[] pages, int sectionIndex) {

		if (shownPanels != null) {
			resetColors(shownPanels, leftPage, centerPage, rightPage);
		}

		leftPage = pages[0];
		centerPage = pages[1];
		rightPage = pages[2];

		SectionPanel currentSection;
		// An index of -1 selects the last section, which is the loose-page section whenever there
		// are loose pages; at least one section must exist.
		if (sectionIndex != -1) {
			currentSection = sections.get(sectionIndex);
		} else {
			currentSection = sections.get(sections.size() - 1);
			sectionIndex = sections.size() - 1;
		}
		MigPanel[] neighbours = currentSection.getNeighbours(centerPage);
		// Without a panel for the centre page nothing new is highlighted.
		if (neighbours == null || neighbours[1] == null) {
			return;
		}

		// A neighbour outside the current section is looked up in the section before or after it,
		// so highlighting crosses section borders.
		if (neighbours[0] == null) {
			if (sectionIndex > 0) {
				neighbours[0] = sections.get(sectionIndex - 1).getComponentFor(leftPage);
			}
		}
		if (neighbours[2] == null) {
			if (sectionIndex < sections.size() - 1) {
				neighbours[2] = sections.get(sectionIndex + 1).getComponentFor(rightPage);
			}
		}
		int i = currentSection.indexOf(centerPage);
		sectionList.scrollToComponent(currentSection, i);

		applyColors(neighbours, leftPage, centerPage, rightPage);

		shownPanels = neighbours;

	}

	private void resetColors(MigPanel[] shownPanels, ImgRecPair leftPage, ImgRecPair centerPage, ImgRecPair rightPage) {
		if (shownPanels[0] != null) {
			paintPage(shownPanels[0], leftPage);
		}
		if (shownPanels[1] != null) {
			paintPage(shownPanels[1], centerPage);
		}
		if (shownPanels[2] != null) {
			paintPage(shownPanels[2], rightPage);
		}

	}

	private void applyColors(MigPanel[] neighbours, ImgRecPair leftPage, ImgRecPair centerPage, ImgRecPair rightPage) {

		if (neighbours[0] != null) {
			paintSection(neighbours[0], leftPage, false);
		}
		if (neighbours[1] != null) {
			paintSection(neighbours[1], centerPage, true);
		}
		if (neighbours[2] != null) {
			paintSection(neighbours[2], rightPage, false);
		}

	}

	public static void paintPage(MigPanel panel, ImgRecPair centerPage) {
		applyPaintColors(panel, PageFactory.getBoxColors(centerPage));
	}

	/**
	 * The page's own first colour becomes the text colour, and the background turns to the accent
	 * colour for the centre page or the selection colour for a neighbour.
	 */
	private static void paintSection(MigPanel panel, ImgRecPair page, boolean withAccent) {
		Color[] paintColors = PageFactory.getBoxColors(page);
		paintColors[1] = paintColors[0];
		if (withAccent) {
			paintColors[0] = PageColors.accentColor;
		} else {
			paintColors[0] = PageColors.selectionColor;
		}
		applyPaintColors(panel, paintColors);
	}

	/**
	 * colors[0] ist der Hintergrund des Panels, colors[1] die Schriftfarbe der ersten Komponente
	 */
	private static void applyPaintColors(MigPanel panel, Color[] colors) {
		// Setting and repainting only on a change avoids needless repaints when the same colours
		// are applied again.
		if (!panel.getBackground().equals(colors[0])) {
			panel.setBackground(colors[0]);
			panel.repaint();
		}
		if (panel.getComponents().length > 0 && !panel.getComponent(0).getForeground().equals(colors[1])) {
			panel.getComponent(0).setForeground(colors[1]);
			panel.repaint();
		}
	}

	public void setData(List<Cluster> cls, List<ImgRecPair> list) {
		clusters = cls;
		unclustered = list;
	}
}
