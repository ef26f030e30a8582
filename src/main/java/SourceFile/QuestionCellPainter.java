/*
 * Renderer for the indicator tree that frames icons only for questions and groups, using
 * FillNodeStyle. Every other element kind's paint method is empty, so those kinds get no framed
 * icon from this class.
 */
package SourceFile;

import java.awt.Graphics;

public class QuestionCellPainter extends ElementRenderer {

    @Override
    protected void paintBadge(AbstractQuestion<?> badge, Graphics g, int x, int y) {
        paintFramed(g, x, y, badge.getIcon(), new FillNodeStyle(badge));
    }

    @Override
    protected void paintOverlay(Overlay overlay, Graphics g, int x, int y) {

    }

    @Override
    protected void paintMarker(SubHeadingQuestion marker, Graphics g, int x, int y) {

    }

    @Override
    protected void paintStamp(Stamp stamp, Graphics g, int x, int y) {

    }

    @Override
    protected void paintSymbol(DAnswerRange symbol, Graphics g, int x, int y) {

    }

    @Override
    protected void paintRibbon(PageBreakItem ribbon, Graphics g, int x, int y) {

    }

    @Override
    protected void paintTag(DistanceItem tag, Graphics g, int x, int y) {

    }

    @Override
    protected void paintGroup(QuestionBlock<?> group, Graphics g, int x, int y) {
        // Unlike the question case, the group style is built without the element.
        paintFramed(g, x, y, group.getIcon(), new FillNodeStyle());
    }

    @Override
    protected void paintFlag(ExplanationElement flag, Graphics g, int x, int y) {

    }
}
