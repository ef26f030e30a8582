/*
 * Lays out section panels side by side in one container inside a scroll pane that scrolls only
 * horizontally. It can scroll a given child of one section into view together with up to two
 * neighbours on each side. clear and addSection change the container's children. applyTheme gives
 * the container, the scroll pane and the list the configured background and no borders.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SectionList extends MigPanel {

    private JScrollPane scrollPane;

    private MigPanel sectionContainer = new MigPanel(new LC());

    public SectionList() {
        super(new LC());
        scrollPane = SwingHelpers.wrapInScrollPane(this.sectionContainer);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        add(scrollPane, new CC().push().grow());
        applyTheme();
    }

    public void clear() {
        sectionContainer.removeAll();
    }

    public void addSection(SectionPanel section) {
        // Each section grows to fill the container and pushes vertically, so all sections take the
        // full height of the strip.
        sectionContainer.add(section.getPanel(), new CC().grow().pushY());
    }

    public void scrollToComponent(SectionPanel panel, int index) {
        if (index < 0) {
            return;
        }

        int numPages = panel.getPanel().getComponentCount();
        // An index at or beyond the component count has no component to scroll to.
        if (numPages <= index) {
            return;
        }
        // Bring the neighbouring components into view as well
        panel.getPanel().scrollRectToVisible(panel.getPanel().getComponent(index).getBounds());
        // When exactly one child follows the index, that child is brought into view. Otherwise the
        // child two places on is used, capped at the last one. With 8 children, index 6 gives
        // child 7 and index 3 gives child min(5, 7) = 5.
        if (numPages == index + 2) {
            panel.getPanel().scrollRectToVisible(panel.getPanel().getComponent(index + 1).getBounds());
        } else {
            panel.getPanel().scrollRectToVisible(panel.getPanel().getComponent(Math.min(index + 2, numPages - 1)).getBounds());
        }

        // Index 1 has only child 0 before it; any other index uses max(index - 2, 0). For example,
        // index 3 gives child 1 and index 0 gives child 0 again.
        if (index == 1) {
            panel.getPanel().scrollRectToVisible(panel.getPanel().getComponent(index - 1).getBounds());
        } else {
            panel.getPanel().scrollRectToVisible(panel.getPanel().getComponent(Math.max(index - 2, 0)).getBounds());
        }

    }

    private void applyTheme() {
        Color background = Application.getConfig().getBackgroundColor();
        // A zero border on all three layers leaves no gap between the scroll pane's edge and the
        // sections.
        EmptyBorder noPadding = new EmptyBorder(0, 0, 0, 0);
        sectionContainer.setBackground(background);
        scrollPane.setBackground(background);
        setBackground(background);
        sectionContainer.setBorder(noPadding);
        scrollPane.setBorder(noPadding);
        setBorder(noPadding);
    }
}
