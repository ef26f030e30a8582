/*
 * Supplies the colours, a button span of 3 and an icon name to the tile grid, and builds a white,
 * bordered top bar. The top bar shows a bold heading, a title label and the components from
 * createInfo. The heading reads global-coordinator text in the default project and
 * area-coordinator text elsewhere. titleLabel is assigned only in createTopBar, so updateLabels
 * relies on the top bar having been built first.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class ColoredHeaderPage extends TileGridPanel {

    private JLabel titleLabel;

    public ColoredHeaderPage(GlobalCoordinationApplication application) {
        super(application);
    }

    @Override
    protected @NotNull Color getPrimaryColor() {
        return UiConstants.HOVER_COLOR;
    }

    @Override
    protected int getButtonSpan() {
        return 3;
    }

    @Override
    protected @NotNull Color getSecondaryColor() {
        return UiConstants.STEEL_BLUE;
    }

    @Override
    protected @NotNull Color getTileColor() {
        return QuestorProTheme.DARK_BLUE;
    }

    @Override
    protected @NotNull String getIconName() {
        return "QP5_Logo_Wort_Bild_Marke";
    }

    @Override
    protected @NotNull JPanel createTopBar() {
        // Insets of 20 and wrapping after one cell give a single column, so the heading, the title
        // and each info component each sit on their own row.
        JPanel top = new JPanel(new MigLayout(new LC().insetsAll("20").gridGap("rel", "rel").wrapAfter(1), new AC()
                .align("left").grow().fill().gap("0").grow(0)));
        top.setBackground(Color.WHITE);
        top.setBorder(new LineBorder(UiConstants.HOVER_COLOR,1));
        top.add(ComponentFactory.createLabel(HtmlUtils.wrapHtml(HtmlUtils.wrapBold(Application.isDefaultProject() ? Messages.getString("tablemodeluser.coordinator.global", new Object[0]) : Messages.getString("tablemodeluser.coordinator.area", new Object[0])))));
        titleLabel = ComponentFactory.createLabel();
        top.add(titleLabel);
        for (JComponent component : createInfo()) {
            top.add(component);
        }
        return top;
    }


    @Override
    public void updateLabels() {
        super.updateLabels();
        // The title is filled here rather than at build time, so it follows the current user and
        // project on each label update, as "display name, project name".
        titleLabel.setText(Application.getUser().getDisplayName() + ", " + Application.getProject().getProjectName());
    }
}
