/*
 * Panel with a button that opens a LogoSettingsDialog and a preview of the logo for the subclass's
 * language. Submitting the dialog calls refreshLogo, which makes sure the logo files exist for the
 * context and language and then shows the X1-size file.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import net.miginfocom.layout.CC;

public abstract class LogoEditorPanel extends MigPanel {

  protected LogoEditorPanel() {
    super();
    // getContext is overridable and is called here during construction, so an override cannot rely
    // on subclass fields.
    editAction = new LogoSettingsDialog("Weblogos bearbeiten", getContext());
    editAction.setSubmitListener(this::refreshLogo);
    IconButton button = GuiFactory.createIconButton("Weblogos bearbeiten", "tb_customize");
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.addActionListener((event) -> {
      // The language is read at click time, so the dialog opens with whatever language is current
      // then.
      editAction.setLanguage(getLanguage());
      ActionRunner.execute(editAction);
    });
    add(button, new CC().pushX());
    logoPreview = new ImagePreview(new Dimension(100, 66));
    add(GuiFactory.createLabel2("ausgew\u00E4hltes Logo:"));
    MigPanel pattern = new MigPanel();
    pattern.setBorder(etchedBorder);
    pattern.add(logoPreview);
    add(pattern);
    add(
        GuiFactory.createButton(
            "Eigenes Logo ausw\u00E4hlen", OnlineSettings.logoWrapper.getDescription()),
        new CC().dockEast().alignY("top"));
  }

  protected abstract Language getLanguage();

  protected Evaluation getContext() {
    // With the application available the root area's published evaluations are used, otherwise the
    // database.
    return Application.isAvailable()
        ? Area2.getRoot().getPublishedEvaluations()
        : Application.getDatabase();
  }

  /** Speichert das Logo und aktualisiert die Vorschau. */
  public void refreshLogo() {
    OnlineSettings.logoWrapper.ensureLogoFiles(getContext(), getLanguage());
    logoPreview.setFile(
        OnlineSettings.logoWrapper.getLogoFileForSize(getContext(), getLanguage(), ResolutionScale.X1));
  }

  private final LogoSettingsDialog editAction;
  private final ImagePreview logoPreview;
  private static final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
}
