/*
 * Mouse listener on one calibration rating bar. A triple click with Ctrl held opens the edit
 * dialog for that bar's OType, and every other click does nothing. The entry it receives is the
 * OType-to-ratings map entry the bar was built from, and only its key is used.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;

class CalibrationMouseAdapter extends MouseAdapter
{
  final AbstractRecognizedPage page;
  final File file;
  final Map.Entry es;

  final CalibrationPanel panel;

  CalibrationMouseAdapter(CalibrationPanel panel, AbstractRecognizedPage page, File pageFile, Map.Entry es)
  {
    super();
    this.panel = panel;
    this.page = page;
    this.file = pageFile;
    this.es = es;

  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getClickCount() == 3)
    {
      if (e.isControlDown())
      {
        ActionRunner.execute(new CalibrationEditDialog(panel, page, file, (OType) es.getKey()));
      }
    }
  }
}
