/*
 * Paints each element kind's icon through paintFramed with an ExclamationNodeStyle built from the
 * element, in place of the mask-aware NodeStyle its parent uses. It inherits the parent's graying
 * of foreground and text. Because it relies on the parent's no-argument constructor, the mask is
 * -1 and that graying stays off.
 */
package SourceFile;

import java.awt.Graphics;

/**
 * Zellen-Renderer, der alle Elemente mit {@link ExclamationNodeStyle} zeichnet.
 */

public class CatalogPaintRenderer extends GrayedTreeCellRenderer {
    /**
     * Only the element goes into the style, so the parent's mask plays no part in framing here.
     */
    @Override
    protected void paintBadge(AbstractQuestion<?> badge, Graphics g, int x, int y) {
        paintFramed(g, x, y, badge.getIcon(), new ExclamationNodeStyle(badge));
    }

    @Override
    protected void paintOverlay(Overlay overlay, Graphics g, int x, int y) {
        paintFramed(g, x, y, overlay.getIcon(), new ExclamationNodeStyle(overlay));
    }

    @Override
    protected void paintMarker(SubHeadingQuestion marker, Graphics g, int x, int y) {
        paintFramed(g, x, y, marker.getIcon(), new ExclamationNodeStyle(marker));
    }

    @Override
    protected void paintSymbol(DAnswerRange symbol, Graphics g, int x, int y) {
        paintFramed(g, x, y, symbol.getIcon(), new ExclamationNodeStyle(symbol));
    }

    @Override
    protected void paintStamp(Stamp stamp, Graphics g, int x, int y) {
        paintFramed(g, x, y, stamp.getIcon(), new ExclamationNodeStyle(stamp));

    }

    @Override
    protected void paintRibbon(PageBreakItem ribbon, Graphics g, int x, int y) {
        paintFramed(g, x, y, ribbon.getIcon(), new ExclamationNodeStyle(ribbon));
    }

    @Override
    protected void paintTag(DistanceItem tag, Graphics g, int x, int y) {
        paintFramed(g, x, y, tag.getIcon(), new ExclamationNodeStyle(tag));
    }

    @Override
    protected void paintGroup(QuestionBlock<?> group, Graphics g, int x, int y) {
        paintFramed(g, x, y, group.getIcon(), new ExclamationNodeStyle(group));
    }

    @Override
    protected void paintFlag(ExplanationElement badge, Graphics g, int x, int y) {
        paintFramed(g, x, y, badge.getIcon(), new ExclamationNodeStyle(badge));
    }
}
