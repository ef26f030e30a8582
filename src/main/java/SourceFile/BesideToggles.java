/*
 * Setters for the display toggles of a report layout (numbers, ruler, labels, borders, header,
 * footer, images), plus a query whether images may be shown.
 */
package SourceFile;

/**
 * Display toggles of a report layout.
 */
public interface BesideToggles {
  void setShowBesideNumbers(boolean showNumbers);

  void setShowRuler(boolean showRuler);

  void setShowLabels(boolean showLabels);

  void setShowBorders(boolean showBorders);

  void setShowHeader(boolean showHeader);

  void setShowFooter(boolean showFooter);

  boolean isImageAllowed();

  void setShowImages(boolean showImages);

}
