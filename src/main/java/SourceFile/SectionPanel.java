/*
 * Builds the Swing panel for one section of scanned pages. It holds a bold title, one bordered
 * thumbnail per displayed page with a short label and a click listener, a sheet-id label row, and
 * a background and border chosen by the ClusterState. The displayed pages and their thumbnails
 * live in two lists filled in the same loop, so an index from indexOf addresses both.
 * getComponentFor and getNeighbours rely on this to find the thumbnail for an ImgRecPair.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class SectionPanel {

    private MigPanel panel;

    /**
     * Holds only the displayed pages, which for a large unclustered section are fewer than the
     * pages passed in.
     */
    private List<ImgRecPair> pages;

    private final String name;

    private List<MigPanel> pageComponents;

    private boolean highlighted;

    /**
     * Takes the name, getId2, pages and state from the cluster; the getId2 value becomes the sheet
     * id shown in the corner label.
     */
    public SectionPanel(Cluster cluster, int pageIndex) {
        this(cluster.getName(), cluster.getId2(), cluster.getPages(), cluster.getState(), pageIndex);
    }

    /**
     * Passes no sheet id, so the corner label gets neither id text nor a tooltip.
     */
    public SectionPanel(String name, List<ImgRecPair> pages, ClusterState state, int pageIndex) {
        this(name, null, pages, state, pageIndex);
    }

    private SectionPanel(final String name, Integer sheetId, List<ImgRecPair> pages, ClusterState state, int pageIndex) {
        this.name = name;
        this.panel = new MigPanel(new LC().insetsAll("4"));
        this.pageComponents = new ArrayList<>(pages.size());
        String labelText = name;
        // An unclustered section with more than 10 pages shows only the first 10, as a subList
        // view of the input list, and puts the total in the title: 25 pages give "Name (25)".
        if (state.equals(ClusterState.UNCLUSTERED_PAGES) && pages.size() > 10) {
            this.pages = pages.subList(0, 10);
            labelText = String.format("%s (%d)", name, pages.size());
        } else if (state.equals(ClusterState.MISSING_COVERSHEET)) {
            this.pages = new ArrayList<>(pages);
            labelText = String.format("Ungültiges Deckblatt", pages.size());
        } else {
            this.pages = new ArrayList<>(pages);
        }
        this.panel.add(SwingHelpers.createLabel(labelText, SwingHelpers.BOLD_FONT), new CC().spanX().wrap());
        for (ImgRecPair pair : this.pages) {
            AbstractRecognizedPage page = PageFactory.pageOf(pair);
            boolean isIgnored = page.isIgnored();
            Color outlineColor = Color.BLACK;
            // Ignored pages get an outline in the ignored colour; all others get a black one.
            if (isIgnored) {
                outlineColor = PageColors.ignoredColor;
            }
            MigPanel pageComponent = new MigPanel(new LC().insetsAll("4"));
            pageComponent.setBorder(BorderFactory.createLineBorder(outlineColor, 1));
            ClusterOverview.paintPage(pageComponent, pair);
            String pageLabel = String.valueOf(page.getPage());
            Color pageLabelColor = null;
            // Label precedence: an ignored page shows "i" in the ignored colour. Otherwise every
            // page of a COVERSHEET section shows "D", and otherwise a negative id or page number
            // shows "?". Only the remaining pages show their page number.
            if (isIgnored) {
                pageLabel = "i";
                pageLabelColor = PageColors.ignoredColor;
            } else if (state == ClusterState.COVERSHEET) {
                pageLabel = "D";
            } else if (page.getId() < 0 || page.getPage() < 0) {
                pageLabel = "?";
            }
            JLabel label = SwingHelpers.createLabel(pageLabel, SwingHelpers.BOLD_FONT);
            if (pageLabelColor != null) {
                label.setForeground(pageLabelColor);
            }
            pageComponent.add(label);
            pageComponent.setToolTipText(pair.getImageFile().getName());
            // pageIndex counts up once per displayed page, so the thumbnails get consecutive
            // indices starting at the constructor argument; a truncated unclustered section uses
            // only 10 of them.
            pageComponent.addMouseListener(new PageClickListener(pageIndex++));
            this.pageComponents.add(pageComponent);
            this.panel.add(pageComponent);
        }

        String sheetIdLabel = null;
        String sheetIdTooltip = null;
        // The id text is set only for a non-ignored section that has a sheet id, but the label
        // itself is added either way, on its own right-aligned row.
        if (sheetId != null && state != ClusterState.IGNORED) {
            sheetIdLabel = String.valueOf(sheetId);
            sheetIdTooltip = "Bogen-ID: " + sheetId;
        }
        JLabel sheetIdLabelComponent = SwingHelpers.createLabel(sheetIdLabel, UiConstants.SMALL_FONT);
        sheetIdLabelComponent.setToolTipText(sheetIdTooltip);
        this.panel.add(sheetIdLabelComponent, new CC().newline().spanX().alignX("right"));

        // A black 1-pixel line is the default border. UNCLUSTERED_PAGES and IGNORED replace it
        // with an empty 1-pixel border, which keeps the same inset without a visible line.
        Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
        switch (state) {
            case UNCLUSTERED_PAGES:
                this.panel.setBackground(PageColors.unclusteredBackground);
                border = BorderFactory.createEmptyBorder(1, 1, 1, 1);
                break;
            case NOT_COMPLETE:
            case MISSING_COVERSHEET:
                this.panel.setBackground(PageColors.notCompleteBackground);
                break;
            case AUTO_COMPLETED:
                this.panel.setBackground(PageColors.autoCompletedBackground);
                break;
            case IS_COMPLETE:
                this.panel.setBackground(PageColors.defaultBackground);
                break;
            case COVERSHEET: {
                this.highlighted = true;
                this.panel.setBackground(PageColors.coversheetBackground);
                break;
            }
            case IGNORED: {
                this.highlighted = true;
                this.panel.setBackground(PageColors.ignoredBackground);
                border = BorderFactory.createEmptyBorder(1, 1, 1, 1);
                break;
            }
        }
        panel.setBorder(border);
    }

    public MigPanel getPanel() {
        return panel;
    }

    @Nullable
    public MigPanel getComponentFor(ImgRecPair pair) {
        // Depends on pages and pageComponents sharing indices. Returns null when the pair is not
        // displayed, which includes pages cut off by the 10-page limit.
        return indexOf(pair) < 0 ? null : pageComponents.get(indexOf(pair));
    }

    /**
     * Returns the previous, current and next thumbnails in slots 0 to 2, with null in slot 0 or 2
     * at the section's ends. Index 0 of three pages gives [null, c0, c1]; a pair not shown gives
     * null instead of an array.
     */
    public MigPanel[] getNeighbours(ImgRecPair pair) {
        int idx = indexOf(pair);
        if (idx == -1) {
            return null;
        }

        MigPanel[] neighbours = new MigPanel[3];
        neighbours[1] = pageComponents.get(idx);
        if (idx > 0) {
            neighbours[0] = pageComponents.get(idx - 1);
        }
        if (idx < pageComponents.size() - 1) {
            neighbours[2] = pageComponents.get(idx + 1);
        }
        return neighbours;
    }

    /**
     * Matches by equal rec hash rather than object identity and returns the first match in display
     * order, or -1.
     */
    public int indexOf(ImgRecPair pair) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getRecHash().equals(pair.getRecHash())) {
                return i;
            }
        }

        return -1;
    }
}
