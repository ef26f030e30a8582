/*
 * Cell renderer that grays out elements whose channels QuestionnaireChannel.isBlocked reports as
 * blocked for a mask. getForeground then returns a fixed gray, and getTreeCellRendererComponent
 * wraps the label text in escaped HTML. A mask of -1, the no-argument default, switches both
 * checks off. The paint methods frame each element's icon with a NodeStyle, passing the mask for
 * most element kinds.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.EnumSet;

import javax.swing.JTree;

public class GrayedTreeCellRenderer extends ElementRenderer {
    /**
     * Any value below zero disables graying; only values of zero or more are checked.
     */
    private final int mask;

    public GrayedTreeCellRenderer() {
        this(-1);
    }

    public GrayedTreeCellRenderer(int mask) {
        this.mask = mask;
    }

    @Override
    public Color getForeground() {
        if (mask > -1) {
            Item<?> q = getElement();

            if (q != null) {
                EnumSet<QuestionnaireChannel> channels = q.getChannels();

                if (QuestionnaireChannel.isBlocked(channels, mask)) {
                    // A mid gray, 0.45 on each of red, green and blue; a new Color is built on
                    // every call.
                    return new Color(0.45f, 0.45f, 0.45f);
                }
            }
        }

        return super.getForeground();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The same blocked test as getForeground runs after the superclass has prepared the
        // component.
        Component res = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (mask > -1) {
            Item<?> q = getElement();
            if (q != null) {
                EnumSet<QuestionnaireChannel> channels = q.getChannels();

                // The text is HTML-escaped before it is wrapped, so characters such as < or & in a
                // label show literally rather than as markup.
                if (QuestionnaireChannel.isBlocked(channels, mask)) {
                    ((GrayedTreeCellRenderer) res).setText(HtmlUtils.wrapHtml(Stuff.escapeHtml(((GrayedTreeCellRenderer) res).getText())));
                }
            }
        }

        return res;
    }

    @Override
    protected void paintBadge(AbstractQuestion<?> badge, Graphics g, int x, int y) {
        paintFramed(g, x, y, badge.getIcon(), new NodeStyle(badge, mask));
    }

    @Override
    protected void paintOverlay(Overlay overlay, Graphics g, int x, int y) {
        paintFramed(g, x, y, overlay.getIcon(), new NodeStyle(overlay, mask));
    }

    @Override
    protected void paintMarker(SubHeadingQuestion marker, Graphics g, int x, int y) {
        paintFramed(g, x, y, marker.getIcon(), new NodeStyle(marker, mask));
    }

    @Override
    protected void paintSymbol(DAnswerRange symbol, Graphics g, int x, int y) {
        paintFramed(g, x, y, symbol.getIcon(), new NodeStyle(symbol));
    }

    @Override
    protected void paintStamp(Stamp stamp, Graphics g, int x, int y) {
        paintFramed(g, x, y, stamp.getIcon(), new NodeStyle(stamp, mask));
    }

    @Override
    protected void paintRibbon(PageBreakItem ribbon, Graphics g, int x, int y) {
        paintFramed(g, x, y, ribbon.getIcon(), new NodeStyle(ribbon));
    }

    @Override
    protected void paintTag(DistanceItem distance, Graphics g, int x, int y) {
        paintFramed(g, x, y, distance.getIcon(), new NodeStyle(distance));
    }

    @Override
    protected void paintGroup(QuestionBlock<?> group, Graphics g, int x, int y) {
        paintFramed(g, x, y, group.getIcon(), new NodeStyle(group, mask));
    }

    @Override
    protected void paintFlag(ExplanationElement badge, Graphics g, int x, int y) {
        paintFramed(g, x, y, badge.getIcon(), new NodeStyle(badge, mask));
    }
}
