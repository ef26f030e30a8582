/*
 * Three text fields holding a RatingSummary's gray min, avg and max. addTo lays them out as
 * label–field pairs, and applyTo parses them back and overrides the summary only when a value has
 * moved. Inner-white values are neither shown nor touched.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoCalibrationData.RatingSummary;

import javax.swing.JTextField;

class RatingSummaryFields
{

  private JTextField minField;
  private JTextField avgField;
  private JTextField maxField;

  RatingSummaryFields(CalibrationPanel panel, RatingSummary r)
  {
    minField = ComponentFactory.createTextField(r.getMinGrayRating() + "", 10);
    avgField = ComponentFactory.createTextField(r.getAvgGrayRating() + "", 10);
    maxField = ComponentFactory.createTextField(r.getMaxGrayRating() + "", 10);
  }

  void addTo(MigPanel mp)
  {
    mp.add(ComponentFactory.createLabel2("min"));
    mp.add(minField);

    mp.add(ComponentFactory.createLabel2("avg"));
    mp.add(avgField);

    mp.add(ComponentFactory.createLabel2("max"));
    mp.add(maxField);
  }

  boolean applyTo(RatingSummary r)
  {
    // Differences below 0.0001 count as unchanged, so the round trip through text does not by
    // itself mark a change; for example, stored 0.5 and typed 0.50001 leave the summary as it is.
    double eps = 0.0001;

    // parseDouble throws NumberFormatException on empty or non-numeric text, which the dialog
    // catches. All three fields are parsed before anything is compared, so one bad field leaves r
    // untouched.
    double min = Double.parseDouble(minField.getText());
    double avg = Double.parseDouble(avgField.getText());
    double max = Double.parseDouble(maxField.getText());

    // only write back if at least one value was changed
    if (!(Math.abs(r.getMinGrayRating() - min) < eps && Math.abs(r.getAvgGrayRating() - avg) < eps && Math.abs(r.getMaxGrayRating() - max) < eps))
    {
      r.overrideGrayValues(min, avg, max);
      return true;
    }

    return false;
  }

}
