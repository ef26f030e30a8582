package SourceFile;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

/**
 * Layout that can split a free-text question into two side-by-side cells whose widths follow a
 * configurable percentage.
 */
public class BesideLayout extends KlausPaperRenderer {
  private static final Logger LOG = Logger.getLogger(BesideLayout.class.getName());
  private Integer percent;
  private boolean showHeader = true;
  private boolean individualRun;

  public BesideLayout() {
  }

  @Override
  float[] getCellWeights() {
    if (percent == null) {
      return super.getCellWeights();
    }
    // Example: percent 30 gives weights 0.3 and 0.7.
    float f = percent / 100.0f;
    return new float[]{f, 1 - f};
  }

  @Override
  protected boolean hasBlankPages() {
    return true;
  }

  @Override
  float[] getCellWeightsFor(Frage frage) {
    // Only questions without a numeric range and with free text placed beside get the split;
    // percent must be set here or unboxing throws.
    if (frage.getMaxRange() <= 0 &&
        LayoutMode2.BESIDE == frage.getFreetextPlacement()) {
      float f = percent / 100.0f;
      return new float[]{f, 1 - f};
    }
    return new float[]{1};
  }

  public void setPercent(Integer percent) {
    this.percent = percent;
  }

  /**
   * Whether the points of each question are printed after it, see {@link #setNumbered(boolean)}.
   */
  public void setShowPoints(Boolean showPoints) {
    setNumbered(showPoints);
  }

  /**
   * The text at the top right of each sheet, with the participant's details filled in, see
   * {@link #setTextKey(String)}.
   */
  public void setFormName(String formName) {
    setTextKey(formName);
  }

  /**
   * The font size of the text at the top right of each sheet, see {@link #setFontSize(Integer)}.
   */
  public void setSheetSize(Integer sheetSize) {
    setFontSize(sheetSize);
  }

  /**
   * The offset of the sheet content from the left edge, see {@link #setLeftMargin(Integer)}.
   */
  public void setLeftOffset(Integer leftOffset) {
    setLeftMargin(leftOffset);
  }

  /**
   * The heading size setting, which the print job hands on as right and bottom margin like the
   * other print settings do, see {@link #setRightMargin(Integer)}.
   */
  public void setTopOffset(Integer topOffset) {
    setRightMargin(topOffset);
    setBottomMargin(topOffset);
  }

  /**
   * The catalog title size setting, which the print job hands on as top margin like the other
   * print settings do, see {@link #setTopMargin(Integer)}.
   */
  public void setLineSpacing(Integer lineSpacing) {
    setTopMargin(lineSpacing);
  }

  /**
   * Whether each question starts with its number, see {@link #setBoldEnabled(boolean)}.
   */
  public void setQuestionInfo(Boolean questionInfo) {
    setBoldEnabled(questionInfo);
  }

  /**
   * Whether the number of true options is printed after each multiple-choice question, in the
   * text of the option count setting, see {@link #setVarDdFormat(String)}.
   */
  public void setShowNotes(Boolean showNotes) {
    setVarDdFormat(showNotes ? KlausApplicationParams.trueOptionCountTextParam.resolve(Application.getDatabase()) : null);
  }

  /**
   * The page count text, or null for sheets without page numbers; the text itself is read from
   * the same setting when the sheets are rendered, see {@link #setShowPageNumbers(boolean)}.
   */
  public void setHeaderText(String pageCountText) {
    setShowPageNumbers(pageCountText != null);
  }

  /**
   * Whether the sheets are printed for each participant on their own, as the print job sets it.
   */
  public void setIndividualRun(boolean individualRun) {
    this.individualRun = individualRun;
  }

  /**
   * Whether the sheet title is repeated at the top of each page; without it the pages get no
   * title, as on the answer sheets.
   */
  public void setShowHeader(Boolean showHeader) {
    this.showHeader = showHeader;
  }

  @Override
  protected String getPageTitle() {
    if (!showHeader) {
      return "";
    }
    return super.getPageTitle();
  }

  @Override
  protected int getColumnCount(Frage q) {
    int count = super.getColumnCount(q);
    if (q.getMaxRange() <= 0 &&
        LayoutMode2.BESIDE == q.getFreetextPlacement()) {
      // The compound assignment truncates to int: 10 columns at 30 percent become 7.
      count *= (1 - percent / 100.0f);
      // At least two columns remain even when the percentage leaves almost no room.
      if (count < 2) {
        count = 2;
      }
    }
    return count;
  }

  @Override
  protected void styleAnswerCell(PdfPCell cell, Frage frage) {
    if (frage.getMaxRange() <= 0 && LayoutMode2.BESIDE == frage.getFreetextPlacement()) {
      // The split cell keeps only top and left borders instead of the inherited styling.
      cell.setBorder(Rectangle.TOP | Rectangle.LEFT);
      return;
    }
    super.styleAnswerCell(cell, frage);
  }
}
