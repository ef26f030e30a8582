/*
 * Uploads a new document image of one upload type, or edits the selected one when isKeepOpen() is
 * true. doAction runs first. For a single selected item it loads that item into the model and
 * records its base path as originalName; otherwise it resets the model. getErrorMessage requires a
 * file for new uploads and checks that the name is unique. create then writes the model back to
 * the selected EvalImage or creates a new one, and returns its base path.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDocumentUploadDialog<E extends FileSourceEditor> extends BaseCreateDialog<EvalImage, E> {

  @NotNull
  private final ImageType2 uploadType;
  private String originalName;

  AbstractDocumentUploadDialog(@NotNull ImageType2 uploadType, E panel) {
    super("", panel);
    setTitle(uploadType.getLabel() + (isKeepOpen() ? " ändern" : " hochladen"));
    this.uploadType = uploadType;
  }

  @Override
  public String getErrorMessage() {
    if (!isKeepOpen() && model.getFile() == null) {
      return "Keine Datei gewählt";
    } else if (!isKeepOpen() || !Messages.equalsCollated(model.getName(), originalName)) {
      boolean nameExists = EvalImage.exists(model.getName(), Application.getDatabase().getPlace(), uploadType);
      return nameExists ? "Dieser Name ist bereits vergeben" : super.getErrorMessage();
    } else {
      return super.getErrorMessage();
    }
  }

  @Override
  protected String create(ProgressReporter2 reporter) {
    File docFile = model.getFile();
    EvalImage evalImage;
    if (isKeepOpen()) {
      // This assumes the selection doAction loaded into the model, where exactly one item was
      // selected.
      evalImage = getSelectedItems().get(0);
      // Without a new file, the stored content is kept and only name, description and order are
      // updated.
      if (docFile != null) {
        evalImage.saveFile(Language.CANONICAL_LANGUAGE, docFile, uploadType.getMimeType());
      }
      evalImage.setNewKeyrep(model.getName());
      evalImage.saveText(Language.CANONICAL_LANGUAGE, model.getDescription());
      evalImage.setPlace(model.getOrder());
      evalImage.isClosed();
    } else {
      evalImage = EvalImage.create(model.getName(), Application.getDatabase(), uploadType.getMimeType(), uploadType,
          model.getDescription(), docFile);
    }
    return evalImage.getBasePath();
  }

  @Override
  public String getName() {
    return uploadType.getLabel() + (isKeepOpen() ? " ändern" : " hochladen");
  }

  @Override
  public String getSubtitle() {
    return isKeepOpen() ? "tb_customize" : "tb_upload";
  }

  @Override
  public String getActionText() {
    return null;
  }

  @Override
  public void doAction() {
    if ((isKeepOpen() && getSelectedItems().size() == 1)) {
      model.applyValue(getSelectedItems().get(0));
      // Kept so getErrorMessage can skip the uniqueness check while the name is unchanged.
      originalName = getSelectedItems().get(0).getBasePath();
    } else {
      model.initComponents();
    }
  }

}
