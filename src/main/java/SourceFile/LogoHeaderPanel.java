/*
 * Header tile for the main window: it supplies the colours, logo icon name and button span that
 * TileGridPanel uses. It also builds a white, bordered info box showing the open database's title,
 * a fixed caption, and the user's name with the project. updateLabels fills the two variable
 * labels, so it can only run after createTopBar has created them.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class LogoHeaderPanel extends TileGridPanel {
   private JLabel infoLabel;
   private JLabel userLabel;

   public LogoHeaderPanel(MainWindow owner) {
      super(owner);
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
   @NotNull
   protected Color getPrimaryColor() {
      return AbstractDialog.defaultBackground();
   }

   @Override
   @NotNull
   protected String getIconName() {
      return "QP5_Logo_Wort_Bild_Marke";
   }

   @Override
   @NotNull
   protected JPanel createTopBar() {
      // Insets of 20, related gaps and a wrap after every component stack the three labels in one
      // left-aligned, growing column.
      MigLayout layout = new MigLayout((new LC()).insetsAll("20").gridGap("rel", "rel").wrapAfter(1), (new AC()).align("left").grow().fill().gap("0").grow(0.0F));
      JPanel infoPanel = new JPanel(layout);
      infoPanel.setBackground(Color.WHITE);
      LineBorder lineBorder = new LineBorder(UiConstants.HOVER_COLOR, 1);
      infoPanel.setBorder(lineBorder);
      this.infoLabel = GuiFactory.createLabel();
      infoPanel.add(this.infoLabel);
      JLabel evaluationLabel = GuiFactory.createLabel2("Papiererfassung");
      infoPanel.add(evaluationLabel);
      this.userLabel = GuiFactory.createLabel();
      infoPanel.add(this.userLabel);
      return infoPanel;
   }

   @Override
   public void updateLabels() {
      this.infoLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(Application.getDatabase().getTitle())));
      // Shown as the user's full name and the project name, separated by a comma.
      this.userLabel.setText(Application.getUser().getFullName() + ", " + Application.getProject().getName());
   }
}
