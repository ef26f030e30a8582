/*
 * Gives the direction of the difference between a mean and its comparison mean, and maps each
 * direction to icons, sizes and German tooltips for each display quality. NULL means no divergence
 * is shown: it has no icon, no tooltip and turns into an empty string.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public enum Divergence {

  NONE, LEFT, RIGHT, NULL;

  public static Dimension sizeFor(Quality quality) {
    // Any quality other than HIGH or LOW gets the smallest size.
    switch (quality) {
      case HIGH:
        return new Dimension(143, 56);
      case LOW:
        return new Dimension(36, 14);
      default:
        return new Dimension(15, 13);
    }
  }

  public Icon iconFor(Quality quality) {
    // The icon name joins this value's lower-case toString with the quality's string, so LEFT
    // gives a name that starts with signifikanz_left_.
    final String fileNameFormat = "signifikanz_%s_%s";
    if (this == NULL) {
      return null;
    }
    return ImageLoader.loadIcon(String.format(fileNameFormat, this.toString(), quality.toString()));
  }

  /**
   * Same as {@link #sizeFor(Quality)}.
   */
  public static Dimension getSize(Quality quality) {
    return sizeFor(quality);
  }

  /**
   * Same as {@link #iconFor(Quality)}.
   */
  public Icon getIcon(Quality quality) {
    return iconFor(quality);
  }

  @Nullable
  public String getTooltip() {
    switch (this) {
      case NONE:
        return "Mittelwert und Vergleichsmittelwert sind gleich";
      case LEFT:
        return "Mittelwert ist kleiner als der Vergleichsmittelwert";
      case RIGHT:
        return "Mittelwert ist größer als der Vergleichsmittelwert";
      default:
        return null;
    }
  }

  @Override
  public String toString() {
    switch (this) {
      case NONE:
        return "none";
      case LEFT:
        return "left";
      case RIGHT:
        return "right";
      default:
        return "";
    }
  }
}
