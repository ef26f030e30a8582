/*
 * Lets the user pick a zip file in a wizard step and checks that the archive holds an entry
 * matching .*qti.*xml. It then hands the file to an IliasQuestionImporter, which it returns as the
 * step's action. The importer is created once and kept in a field, so the notes it gathers while
 * parsing can still be read in onLeave, which shows them as an HTML dialog. getAction must run
 * before onLeave, because onLeave reads the importer.
 */
package SourceFile;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.miginfocom.layout.CC;

public class IliasFileSelectStep extends WizardStep<QtiImportData>
{
  private IliasQuestionImporter importer;

  private FileChooserField fileChooser = new FileChooserField(FileDialogMode.OPEN_FILE, "zip", "iliasqtifile");

  @Override
  public String getTitle()
  {
    return "Import starten";
  }

  @Override
  public Component createComponent()
  {
    ScrollablePanel panel = new ScrollablePanel();
    panel.add(GuiFactory.createLabel3("Mit diesem Assistenten werden die Fragen aus einem ILIAS-Test importiert"), new CC().wrap());

    panel.add(fileChooser.getLabel());
    panel.add(fileChooser.chooseWithSwingChooser());

    return panel;
  }

  @Override
  public String getErrorMessage2()
  {
    // Returning null means the choice is valid; a missing or non-regular file is rejected before
    // the zip is touched.
    if (fileChooser.getSelectedFile() == null || !fileChooser.getSelectedFile().isFile()) return "Es wurde keine Datei gewählt";

    File qtiFile = null;
    try
    {
      // An IOException here is swallowed and falls through to the same not-found message as an
      // archive without a matching entry.
      qtiFile = ZipUtil.extractFirstMatch(fileChooser.getSelectedFile(), ".*qti.*xml", "ilias", "xml");
    } catch (IOException e)
    {
    }
    if (qtiFile == null)
    {
      return "Konnte keinen ILIAS-Test finden in: " + fileChooser.getSelectedFile().getName()
          + "\nBitte wählen Sie eine Datei, die einen aus ILIAS exportierten Test im QTI-Format enthält.";
    }

    return null;
  }

  @Override
  public ActionTask getAction()
  {
    if (importer == null) importer = new IliasQuestionImporter();

    // The chosen file goes into the shared wizard data before setSettings, because the importer
    // reads it from there when it runs.
    data.file = fileChooser.getSelectedFile();

    importer.setSettings(data);

    return importer;
  }

  @Override
  public void onLeave()
  {
    super.onLeave();

    HashMap<String, List<String>> notes = importer.getNotes();

    if (!notes.isEmpty())
    {
      StringBuilder b = new StringBuilder();
      b.append("<HTML>");
      b.append("<H2>Besonderheiten zum Import dieser Fragen</H2>");
      // HashMap order is unspecified, so questions may appear in a different order than they were
      // imported.
      for (String question : notes.keySet())
      {
        b.append("<br><b>");
        b.append(question);
        b.append("</b><ul>");
        for (String note : notes.get(question))
        {
          b.append("<li>");
          b.append(note);
          b.append("</li>");
        }
        b.append("</ul>");
        b.append("");

      }
      b.append("</HTML>");

      GuiFactory.showTitledDialog("Besonderheiten zum Import dieser Fragen", b.toString());
    }

  }
}
