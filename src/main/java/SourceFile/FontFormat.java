/*
 * Lists the supported web-font formats, each with a display name, an optional User-Agent string
 * sent when remote CSS is fetched, its MIME type, the name used in CSS format() and a file
 * extension. FontFaceBuilder maps a stored document's content type to a format with fromMimeType,
 * and a format() name from fetched CSS with fromFormatName.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum FontFormat {
  TrueType("TrueType", null, "font/ttf", "truetype", "ttf"),
  OpenType("OpenType", null, "font/otf", "opentype", "otf"),
  Woff("WOFF", "Opera/20.0", "font/woff", "woff", "woff"),
  Woff2("WOFF2", "Firefox/94.0", "font/woff2", "woff2", "woff2");

  private final String displayName;
  @NonNls
  private final String userAgent;
  @NonNls
  private final String mimeType;
  @NonNls
  private final String formatName;
  @NonNls
  private final String fileExtension;

  FontFormat(@NonNls final String displayName,
             @NonNls final String userAgent,
             @NonNls final String mimeType,
             @NonNls final String formatName,
             @NonNls final String fileExtension) {
    this.displayName = displayName;
    this.userAgent = userAgent;
    this.mimeType = mimeType;
    this.formatName = formatName;
    this.fileExtension = fileExtension;
  }

  /**
   * The string form is the display name such as 'WOFF2', not the constant name.
   */
  @Override
  public String toString() {
    return getDisplayName();
  }

  String getDisplayName() {
    return displayName;
  }

  String getUserAgent() {
    return userAgent;
  }

  String getMimeType() {
    return mimeType;
  }

  String getFormatName() {
    return formatName;
  }

  String getFileExtension() {
    return fileExtension;
  }

  @Nullable
  static FontFormat fromFormatName(@NotNull final String formatName) {
    // Linear search over the constants with case-sensitive equals, so 'WOFF2' or an unknown name
    // returns null.
    for (final FontFormat fontFormat : values()) {
      if (fontFormat.getFormatName().equals(formatName)) {
        return fontFormat;
      }
    }
    return null;
  }

  @Nullable
  static FontFormat fromMimeType(@NotNull final String mimeType) {
    // Only an exact MIME string matches; a content type with parameters or a different spelling
    // returns null.
    for (final FontFormat fontFormat : values()) {
      if (fontFormat.getMimeType().equals(mimeType)) {
        return fontFormat;
      }
    }

    return null;
  }
}
