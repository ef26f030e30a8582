/*
 * Base for audit screens built on TileGridPanel. It fixes the tile, primary and secondary colours,
 * sets a button span of three and builds a white top bar labelled "Audit", so subclasses only
 * supply the icon name. Label updates are a no-op, so the texts set up here never change.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public abstract class AuditDialogBase
extends TileGridPanel {
    public AuditDialogBase(Application app) {
        super(app);
    }

    @Override
    protected int getButtonSpan() {
        return 3;
    }

    @Override
    @NotNull
    protected Color getTileColor() {
        return QuestorProTheme.DARK_BLUE;
    }

    @Override
    @NotNull
    protected Color getSecondaryColor() {
        return AbstractDialog.defaultBackground();
    }

    @Override
    public void updateLabels() {
    }

    @Override
    @NotNull
    protected Color getPrimaryColor() {
        return AbstractDialog.defaultBackground();
    }

    @Override
    @NotNull
    protected abstract String getIconName();

    @Override
    @NotNull
    protected JPanel createTopBar() {
        // One left-aligned column that wraps after every component, with insets of 20, so added
        // items stack vertically.
        JPanel panel = new JPanel(new MigLayout(new LC().insetsAll("20").gridGap("rel", "rel").wrapAfter(1), new AC().align("left").grow().fill().gap("0").grow(0.0f)));
        panel.setBackground(Color.WHITE);
        panel.setBorder(new LineBorder(UiConstants.HOVER_COLOR, 1));
        panel.add(GuiFactory.createLabel2("Audit"));
        return panel;
    }
}
