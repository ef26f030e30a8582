/*
 * Exposes public, mutable fields filled from stored JSON. The send jobs read these fields
 * directly, or, for the attachment name, through getAttachmentFilename so that subclasses can step
 * in.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the job configurations that are stored as JSON in a server job (see {@link JobConfigJson}):
 * the mail subject, body, extra cc recipients and attachment file name pattern shared by the send jobs.
 * Every field may be null when missing from the stored JSON.
 */
public abstract class JobConfig {

  /**
   * The subject of the mail.
   */
  @Nullable
  public String title;

  /**
   * The body text of the mail.
   */
  @Nullable
  public String folderName;

  /**
   * Addresses that receive a copy of the mail.
   */
  @Nullable
  public List<String> extraRecipients;

  /**
   * The name pattern of the attached file.
   */
  @Nullable
  public String filenamePattern;

  /**
   * @return the name pattern of the attached file; subclasses may supply a default
   */
  @Nullable
  public String getAttachmentFilename() {
    // Returns the stored pattern unchanged, so the result is null when the JSON held none.
    return filenamePattern;
  }
}
