/*
 * Dialog for choosing which fonts PDFs use. createContent builds an explanatory HTML label and a
 * parameter editor loaded with PdfFontParams.pdfFonts from the settings target. onShow refreshes
 * that editor and validateInput saves it back to the target.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class PdfFontSettingsDialog extends ZensusDialog {

  private ParamEditorPanel fontSelector;

  @Override
  public String createTitle() {
    String subject;
    // The default project is checked first, so it gets the coordination label even when a project
    // is also available. Otherwise an available project gets the sub-area label; without one, the
    // wording depends on project mode.
    if (
        Application.isDefaultProject()
    ) {
      subject = "Koordinations-Vorgabe";
    } else if (
        Application.isAvailable()
    ) {
      subject = "Teilbereichs-Vorgabe";
    } else {
      subject = "Wert " + (Initializer.isProjectMode() ? "im aktuellen Projekt" : "in aktueller Evaluation");
    }

    return subject + " setzen";
  }

  @Override
  public boolean validateInput() {
    // Saving never reports failure here, so the input is always accepted.
    fontSelector.save(getSettingsTarget());
    return true;
  }

  private Evaluation getSettingsTarget() {
    // With an available project the settings go to its unpublished evaluations, otherwise to the
    // database; each call looks the target up again.
    return Application.isAvailable()
        ? Application.getProject().getUnpublishedEvaluations()
        : Application.getDatabase();
  }

  @Override
  public JComponent createContent() {
    // The help text lists the fallback order used when no font is chosen or a chosen font cannot
    // show a character.
    JLabel info = GuiFactory.createLabel3(
        HtmlTags.wrapParagraph(
            "Hier wählen Sie, welche Schriften in PDF-Dokumenten genutzt werden, die in diese" +
                (Initializer.isProjectMode() ? "m Projekt" : "r Evaluation") + " erzeugt werden."
        ) +
            HtmlTags.wrapParagraph(
                "Diese Einstellung gilt für PDFs, die Sie im Programm erzeugen, die per Server-Aufgabe erzeugt " +
                    "werden und die im " +
                    (Initializer.isProjectMode() ? "Portal" : "Evaluationsportal") + " heruntergeladen werden."
            ) +
            HtmlTags.wrapParagraph(
                "Wenn Sie mehr als eine Schrift auswählen, dann wird für jeden Buchstaben im PDF die erste " +
                    "Schriftart verwendet, die ihn darstellen kann.<br/><br/>"
            ) +
            HtmlTags.wrapParagraph(
                "Wenn Sie keine Schriften auswählen, oder die ausgewählten Schriften ein Zeichen nicht " +
                    "darstellen können, dann werden die folgenden Schriften in dieser Reihenfolge angewendet:" +
                    HtmlTags.wrapUnorderedList(
                        HtmlTags.wrapListItem(
                            "die mitgelieferte Schrift DejaVuSans (mit Einbettung)"
                        ) +
                            HtmlTags.wrapListItem(
                                "Arial (falls auf dem System installiert, mit Einbettung) " +
                                    "oder die PDF-Standardschrift Helvetica (ohne Einbettung)"
                            ) +
                            HtmlTags
                                .wrapListItem(
                                    "die PDF-Standardschrift Symbol (ohne Einbettung)"
                                ) +
                            HtmlTags.wrapListItem(
                                "die chinesische Schrift STSongStd-Light " +
                                    "(ohne Einbettung, benötigt \"Asian Font Pack\")"
                            )
                    )
            )
    );

    // Must be created here before validateInput or onShow use it; the same target is passed for
    // both load arguments.
    fontSelector = new ParamEditorPanel(true);
    fontSelector.load(PdfFontParams.pdfFonts, getSettingsTarget(), getSettingsTarget());

    ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).fill());
    panel.add(info, new CC().maxWidth("100%"));
    panel.add(fontSelector.getPanel(), new CC().grow().push());
    return panel;
  }

  @Override
  public boolean isScrollable() {
    return false;
  }

  @Override
  public void onShow() {
    fontSelector.refresh(getSettingsTarget());
  }

}
