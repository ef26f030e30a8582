/*
 * Dialog for overwriting the gray-value min, avg and max of each recognition state for one OType
 * on a calibration page, then writing the page back to its file and redrawing the panel.
 * createContent builds one RatingSummaryFields per state and keeps them in a map keyed by state.
 * validateInput depends on that map, so it must run after createContent: it looks up each state's
 * fields and writes the parsed values into the page's RatingSummary objects.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoCalibrationData.RatingSummary;
import de.talvano.zensus.paper.RecoState;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class CalibrationEditDialog extends ZensusDialog
{
  private AbstractRecognizedPage page;
  private File file;

  private OType type;

  private Map<RecoState, RatingSummaryFields> fields;

  final CalibrationPanel panel;

  CalibrationEditDialog(CalibrationPanel panel, AbstractRecognizedPage page, File pageFile, OType key)
  {
    this.panel = panel;
    this.page = page;
    this.file = pageFile;
    this.type = key;
  }

  @Override
  public String createTitle()
  {
    return "Kalibrierung ändern";
  }

  @Override
  public boolean validateInput()
  {
    // Reads the same map that createContent used, so every state found here has an entry in
    // fields.
    Map<RecoState, RatingSummary> values = page.getCalibrationPage().getRatingSummaries().get(type);

    boolean changed = false;

    try
    {
      for (Entry<RecoState, RatingSummary> eRs : values.entrySet())
      {
        RatingSummaryFields rsf = fields.get(eRs.getKey());

        // The |= keeps applying the remaining states even after one has reported a change. A
        // NumberFormatException from any field ends the loop, and states applied before it keep
        // their new values in memory without being written.
        changed |= rsf.applyTo(eRs.getValue());
      }

      if (changed)
      {
        try
        {
          RecFile.writeRecoPage(file, page);
          // Queued on the Swing event thread, so the panel is rebuilt from the saved page after
          // this call has finished.
          SwingUtilities.invokeLater(() -> {
            panel.showPage(page, file);
          });
        }
        catch (IOException e)
        {
          // A failed write is logged and reported; the dialog stays open.
          CalibrationPanel.logger.log(Level.SEVERE, "writing new data", e);
          ComponentFactory.showErrorDialog("Schreiben fehlgeschlagen: " + e.getLocalizedMessage());
          return false;
        }
      }

    }
    catch (NumberFormatException e)
    {
      ComponentFactory.showErrorDialog("Keine Zahl: " + e.getLocalizedMessage());
      return false;
    }

    // True signals valid input; this is also returned when nothing changed and no file was
    // written.
    return true;
  }

  @Override
  public JComponent createContent()
  {
    MigPanel mp = new MigPanel(new LC().wrapAfter(6));

    Map<RecoState, RatingSummary> values = page.getCalibrationPage().getRatingSummaries().get(type);

    fields = new HashMap<>();
    for (Entry<RecoState, RatingSummary> eRs : values.entrySet())
    {
      mp.add(ComponentFactory.createLabel2(eRs.getKey().toString()), new CC().spanX().wrap());
      RatingSummaryFields rsf = new RatingSummaryFields(panel, eRs.getValue());
      rsf.addTo(mp);
      fields.put(eRs.getKey(), rsf);
    }

    mp.add(ComponentFactory.createLabel2("Nur die Grauwerte; iW wird derzeit bei Kali nicht genutzt"), new CC().spanX());

    return mp;
  }

  @Override
  public void onShow()
  {

  }

}
