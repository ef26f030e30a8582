/*
 * View for managing PDF fonts. It lists font documents from its table model and shows a header
 * with an HTML summary of the font values set at each level. Buttons edit the setting through
 * PdfFontSettingsDialog or reset it. updateInfoLabel rewrites the summary and button states on
 * refresh, on each table data change, after the dialog submits and after a reset. createHeader2
 * must run first, since it creates the label and buttons.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Color;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class PdfFontsView extends DocumentsPanel {

  private PdfFontsTableModel fontTableModel;

  // gui members
  private JLabel infoLabel;
  private PdfFontSettingsDialog fontDialog;
  private ActionButton editButton;
  private ActionButton resetButton;

  @Override
  public AbstractDataTableModel<DocumentEntry> onLeave() {
    if (
        fontTableModel == null
    ) {
      // Passes itself so that table data changes can update the info label.
      fontTableModel = new PdfFontsTableModel(this);
    }
    return fontTableModel;
  }

  @Override
  public void refresh() {
    super.refresh();
    updateInfoLabel();
  }

  void updateInfoLabel() {
    String info = "";

    if (!Application.isDefaultProject()) {
      info += "Schriften werden von der Koordination bereitgestellt.<br/>";
    }

    // The coordination value is always shown; sub-area and current values follow only outside the
    // default project.
    info += HtmlTags.wrapBold("Koordinations-Vorgabe") + ": " + ValueDisplayBase.displayValueWith(
        PdfFontParams.pdfFonts, Area2.getRoot(), true
    );

    if (!Application.isDefaultProject()) {
      if (
          Initializer.isProjectMode()
      ) {
        final Area2 project = Application.getProject();
        final Area2 parent = project.getParent();
        // A parent that is the root is skipped, since the coordination line already shows its
        // value.
        if (
            !Area2.getRoot().equals(parent)
        ) {
          info += "<br/>" + HtmlTags.wrapBold("Teilbereichs-Vorgabe (" + parent.getName6() + ")") + ": " +
              ValueDisplayBase.displayValueWith(PdfFontParams.pdfFonts, parent, true);
        }

        info +=
            "<br/>" + HtmlTags.wrapBold("Teilbereichs-Vorgabe (" + project.getName6() + ")") + ": " +
                ValueDisplayBase
                    .displayValueWith(PdfFontParams.pdfFonts, project, true);
      }

      // Without an available project, the value of the current database is shown as well.
      if (!Application.isAvailable()) {
        info +=
            "<br/>" + HtmlTags.wrapBold("Wert " + (Initializer.isProjectMode() ? "im aktuellen Projekt" : "in aktueller Evaluation")) + ": " +
                PdfFontParams.pdfFonts
                    .getDisplayText(Application.getDatabase());
      }
    }

    infoLabel.setText(HtmlTags.wrapHtml(info));

    // Editing is allowed only when the root area has at least one finished font document;
    // otherwise the tooltip explains why.
    if (
        hasCoordinationFonts()
    ) {
      editButton.setEnabled(true);
      editButton.setToolTipText(null);
    } else {
      editButton.setEnabled(false);

      if (
          Application.isDefaultProject()
      ) {
        editButton.setToolTipText("Keine Schriften von der Koordination bereitgestellt.");
      } else {
        editButton.setToolTipText("Sie müssen zuerst Schriften bereitstellen.");
      }
    }

    // The reset button exists only when a project is available, matching its creation in
    // createHeader2.
    if (
        Application.isAvailable()
    ) {
      if (
          PdfFontParams.pdfFonts.hasStringValues(Application.getProject())
      ) {
        resetButton.setEnabled(true);
        resetButton.setToolTipText(null);
      } else {
        resetButton.setEnabled(false);
        resetButton.setToolTipText("Keine Vorgabe gesetzt.");
      }
    }
  }

  private boolean hasCoordinationFonts() {
    return !DocumentEntry.findDone(Area2.getRoot()).isEmpty();
  }

  @Override
  protected ScrollablePanel createHeader2(Color color) {
    ScrollablePanel panel = new ScrollablePanel();
    panel.setBackground(color);

    infoLabel = GuiFactory.createLabel();
    infoLabel.setBackground(color);
    infoLabel.setForeground(Color.WHITE);
    panel.add(infoLabel, new CC().pushX().wrap().gapBottom("rel"));

    fontDialog = new PdfFontSettingsDialog();
    fontDialog.setSubmitListener(this::updateInfoLabel);

    editButton = new ActionButton(fontDialog.getTitle());
    editButton.addActionListener(e -> ActionRunner.execute(fontDialog));
    panel.add(editButton, new CC().split(2).gapBottom("unrel"));

    if (Application.isAvailable()) {
      resetButton = new ActionButton((Application.isDefaultProject() ? "Koordination" : "Teilbereich") + "s-Vorgabe löschen");
      resetButton.addActionListener(e -> {
        // Stores null for the project's font values, then refreshes the summary and button states.
        PdfFontParams.pdfFonts.setStringValues(Application.getProject(), 0, null);
        updateInfoLabel();
      });
      panel.add(resetButton);
    }
    return panel;
  }

  @Override
  public AbstractModelEditor<DocumentEntry> getTitle() {
    return null;
  }

  @Override
  protected String isShowErrorDialog() {
    return "PDF-Schriften";
  }

  @Override
  public String getFinishError() {
    return "PDF-Schriften";
  }

  @Override
  public String getAction() {
    return "PDF-Schriften verwalten";
  }

  @Override
  protected String getDocumentName() {
    return "Schrift";
  }

  @Override
  public void reload() {
    // Assumes onLeave has already created the table model.
    fontTableModel.reload();
  }

  @Override
  protected DocumentImportDialog createNewItem() {
    // Fonts can be imported only in the default project; elsewhere no import dialog is returned.
    if (
        Application.isDefaultProject()
    ) {
      return new FontImportAction();
    }
    return null;
  }

}
