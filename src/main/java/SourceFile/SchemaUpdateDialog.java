/*
 * Shows a non-modal, ownerless window with a title label above a progress bar, laid out in one
 * column. Callers update it with setProgress and setTitle, which change the label instead of the
 * window's title bar.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Dialog um das Update anzuzeigen
 */
public class SchemaUpdateDialog extends JDialog implements MigrationContext {
  private JProgressBar progressBar;
  private JLabel titleLabel;
  public SchemaUpdateDialog() {
    super((JFrame) null,"Schema-Update",false);
    // wrapAfter(1) puts each added component on its own row.
    setLayout(new MigLayout(new LC().wrapAfter(1)));
    setBackground(Color.WHITE);
    progressBar = new JProgressBar();
    progressBar.setValue(0);
    progressBar.setString(Messages.getString("progress.generic.start"));
    progressBar.setStringPainted(true);
    titleLabel = new JLabel("Schema-Update");
    add(titleLabel);
    add(progressBar, new CC().minWidth("600"));

  }

    @SuppressWarnings("unused")
    public void setProgress(final String msg, final int perc) {
    progressBar.setString(msg);
    progressBar.setValue(perc);
    repaint();
  }

  @Override
  public void setTitle(String s) {
    titleLabel.setText(s);
  }
}
