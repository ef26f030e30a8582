/*
 * Wraps a component in a ScrollablePanel that has an optional bar built from form fields and
 * coloured with the accent colour. The constructors store the component and create the bar.
 * getPanel builds the layout on its first call and caches it. With labelOnTop the bar sits above
 * the component in one column; otherwise it sits to the right of the component in the same row.
 */
package SourceFile;

import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/** Hilfsklasse, die eine Seitenleisten-Konstruktion von einem Formpanel um eine Component erzeugt.
 * Die Leiste kann neben oder über der Component stehen.
 */
public class ComponentBarBuilder {

    private final static Logger logger = Logger.getLogger(ComponentBarBuilder.class.getName());

    private boolean labelOnTop;
    private JComponent component;
    private FormPanel separatorBar;
    private ScrollablePanel layoutContainer;


    /**
     * Lets subclasses call initialize themselves after setting their own state.
     */
    protected ComponentBarBuilder() {}

    public ComponentBarBuilder(JComponent comp, FormField... fields){
        initialize(comp, fields);
    }

    public ComponentBarBuilder(JComponent comp, boolean labelOnTop, FormField... fields){
        this.labelOnTop=labelOnTop;
        initialize(comp, fields);
    }

    /* Die Leiste darf in Subklassen konfiguriert werden */
    protected void initialize(JComponent comp, FormField[] fields) {
        component = comp;
        // A null or empty field array yields no bar, so only the component is laid out.
        if (fields!=null && fields.length>0) {
            separatorBar = new FormPanel(false, labelOnTop, fields);
            separatorBar.setOpaque(true);
            separatorBar.setBackground(Application.getConfig().getAccentColor());
            separatorBar.setBorder(new MatteBorder(1,1,1,1, Application.getConfig().getAccentColor()));
        }
    }

    public ScrollablePanel getPanel() {
        // Built once; later changes to labelOnTop or the component have no effect on the returned
        // panel.
        if (layoutContainer==null) {
            if (labelOnTop) buildHorizontal();
            else buildVertical();
        }
        return layoutContainer;
    }

    private void buildVertical() {
        layoutContainer = new ScrollablePanel(new LC().fill().insetsAll("0").gridGap("0","0"));

        CC ccCenter = new CC().grow().gapX("0","0");
        layoutContainer.add(component, ccCenter);

        if (separatorBar!=null){
            // Splits the component's cell in two so the bar shares the row to its right.
            ccCenter.setSplit(2);
            int val0 = 0;
            Border b = component.getBorder();
            if (b != null) {
                Insets insInfo = b.getBorderInsets(component);
                if (insInfo != null && insInfo.bottom > 0) {
                    // Bottom inset minus one becomes the bar's bottom gap, e.g. a border with
                    // bottom inset 3 gives a gap of 2, so the bar ends just inside the component's
                    // border.
                    val0 = insInfo.bottom - 1;
                }
            }
            // "pref!" fixes the bar's width to its preferred width while it stretches vertically.
            layoutContainer.add(separatorBar, new CC().growY().width("pref!").gapX("0","0").gapY("0", String.valueOf(val0)));
        }
    }

    private void buildHorizontal() {
        // wrapAfter(1) makes a single column, so the bar is placed above the component.
        layoutContainer = new ScrollablePanel(new LC().fill().insetsAll("0").gridGap("0", "0").wrapAfter(1));

        CC ccCenter = new CC().grow().gapX("0", "0");
        if (separatorBar != null) {
            // The bar keeps its preferred height with a one-pixel gap below it.
            CC ccLeft = new CC().growX().height("pref!").gapY("0","1");
            layoutContainer.add(separatorBar, ccLeft);

            int val0 = 0;
            Border b = component.getBorder();
            if (b != null) {
                Insets insInfo = b.getBorderInsets(component);
                if (insInfo != null && insInfo.right > 0) {
                    val0 = insInfo.right - 1;
                }
            }
            // The right inset minus one becomes the bar's right gap, mirroring the bottom-gap rule
            // of the side-by-side layout.
            ccLeft.gapX("0", String.valueOf(val0));
        }
        layoutContainer.add(component, ccCenter);
    }

    public void detachBar() {
        // Passes null to the bar's updateFields; nothing happens without a bar.
        if (separatorBar!=null) separatorBar.updateFields(null);
    }

}
