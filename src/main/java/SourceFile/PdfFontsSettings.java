/*
 * Perspective for managing the fonts available to PDF documents, keyed np_pdf_fonts. Its only view
 * group, a single PdfFontsView, is built on the first getViewGroups call, and the cached array is
 * returned on every later call.
 */
package SourceFile;

public class PdfFontsSettings extends ViewPerspective {
  private AbstractView[][] fontGroups;

  @Override
  public String getTitle() {
    return "PDF-Schriften";
  }

  @Override
  public String getShortTitle() {
    return getTitle();
  }

  @Override
  public String getDescription() {
    return "verfügbare Schriften für PDF-Dokumente verwalten";
  }

  @Override
  protected AbstractView[][] getViewGroups() {
    if (fontGroups == null) {
      fontGroups = asViewGroups(new AbstractView[][]{asViewArray(new AbstractView[]{new PdfFontsView()})});
    }
    return fontGroups;
  }

  @Override
  public String getKey() {
    return "np_pdf_fonts";
  }
}
