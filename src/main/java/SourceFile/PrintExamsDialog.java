/*
 * Dialog around a SettingsTabsPanel for the given PreviewMode, titled with its label. The panel is
 * built and rebuilt in the constructor, refreshed on each showing, and saved when OK is pressed,
 * which always accepts. The content is the panel's header, not scrollable, at a preferred size of
 * 900x500 and a minimum of 700x400.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;

import javax.swing.JComponent;

public class PrintExamsDialog extends ZensusDialog {
  private SettingsTabsPanel examPanel;
  private PreviewMode sourceParams;

  public PrintExamsDialog(PreviewMode preview) {
    super(Messages.getString("printexamsdialog.title", preview.getLabel()));
    sourceParams = preview;
    examPanel = new SettingsTabsPanel(sourceParams);
    examPanel.rebuild();
  }

  @Override
  public String createTitle() {
    return Messages.getString("printexamsdialog.title", sourceParams.getLabel());
  }

  @Override
  public boolean validateInput() {
    examPanel.save();
    return true;
  }

  @Override
  public boolean isScrollable() {
    return false;
  }

  @Override
  public JComponent createContent() {
    return examPanel.getHeader();
  }

  @Override
  public void onShow() {
    examPanel.refresh();
  }

  public SettingsTabsPanel getExamPanel() {
    return examPanel;
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(900, 500);
  }

  @Override
  public Dimension getMinimumSize() {
    return new Dimension(700, 400);
  }
}
