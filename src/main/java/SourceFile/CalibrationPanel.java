/*
 * Swing panel that shows the calibration data of a recognized page. For each OType it adds a label
 * and a RatingBarView holding, for every recognition state, a gray-value band on top and an
 * inner-white band below, and it ends with a quality label. showPage rebuilds the whole content on
 * each call, and the edit dialog calls it again after saving so the bars show the new values.
 * getComponent wraps the panel in a scroll pane that is created on first use and reused
 * afterwards.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoCalibrationData.CalibrationQuality;
import de.talvano.zensus.paper.RecoCalibrationData.RatingSummary;
import de.talvano.zensus.paper.RecoState;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class CalibrationPanel extends MigPanel implements RecognizedPageView
{

  static final Logger logger = Logger.getLogger(CalibrationPanel.class.getName());

  private JScrollPane scrollPane;

  public CalibrationPanel()
  {
    super(new LC().wrapAfter(1), new AC().fill());

  }

  public void showPage(AbstractRecognizedPage page, File pageFile)
  {
    // Clearing comes first, so a non-calibration page leaves the panel empty instead of still
    // showing the previous page's bars.
    removeAll();

    if (!page.isCalibrationPage())
    {
      // nur bei Kali-Seiten anzeigen
      updateUI();
      return;
    }

    RecoCalibrationData cp = page.getCalibrationPage();

    Map<OType, Map<RecoState, RatingSummary>> ratingSummaries = cp.getRatingSummaries();

    for (Entry<OType, Map<RecoState, RatingSummary>> es : ratingSummaries.entrySet())
    {
      Map<RecoState, RatingSummary> statesRating = es.getValue();

      add(new JLabel(es.getKey().getLocalizedName()));

      RatingBarView rbw = new RatingBarView();

      StringBuilder sb = new StringBuilder();

      for (Entry<RecoState, RatingSummary> eStateRating : statesRating.entrySet())
      {
        RecoState state = eStateRating.getKey();

        Color col = state.getColor();

        // Same hue with alpha 100 of 255, so the bands of different states stay visible where they
        // overlap.
        col = new Color(col.getRed(), col.getGreen(), col.getBlue(), 100);

        RatingSummary rating = eStateRating.getValue();
        sb.append(state);
        sb.append(": gV: ");
        // Passing top=true puts the gray band in the upper half of the bar; the inner-white band
        // below uses top=false.
        RatingRange rr = rbw.addRating(rating.getMinGrayRating(), rating.getAvgGrayRating(), rating.getMaxGrayRating(), col, true, state + " (grayValue)");
        sb.append(rr);

        sb.append("; iW: ");
        rr = rbw.addRating(rating.getMinInnerWhite(), rating.getAvgInnerWhite(), rating.getMaxInnerWhite(), col, false, state + " innerWhite)");
        sb.append(rr);
        sb.append("<br/>");
      }

      // Each bar gets its own listener bound to its OType entry, so a Ctrl+triple click edits only
      // that type.
      rbw.addMouseListener(new CalibrationMouseAdapter(this, page, pageFile, es));

      add(rbw, new CC().growX().push());
      // The text summary and an extra dialog button per type appear only in this mode; otherwise
      // the mouse gesture is the only way to edit.
      if (SwingHelpers.getSuppressDialogs())
      {
        add(ComponentFactory.createLabel3(sb.toString()));

        add(ComponentFactory.createDialogButton(new CalibrationEditDialog(this, page, pageFile, es.getKey())));
      }

    }

    add(createQualityLabel(cp.getQuality()));

    updateUI();

  }

  private static JComponent createQualityLabel(CalibrationQuality q)
  {
    return ComponentFactory.createLabel(q.getDisplayString(), q.getDisplayColor(), null);
  }

  /**
   * Left empty: only the overload that also takes the page file draws anything.
   */
  @Override
  public void showPage(AbstractRecognizedPage page)
  {
  }

  @Override
  public Component getComponent()
  {
    if (scrollPane == null)
    {
      scrollPane = new JScrollPane(this);
    }
    return scrollPane;
  }

}
