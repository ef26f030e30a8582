/*
 * Answer sheet export that records every question row and the union of their answer labels in
 * addQuestionCell, then draws all recorded rows in addHeader as matrix tables with one column per
 * label. Using ColumnText, addHeader test-fits the intro table, each block of rows and the closing
 * table in simulation mode. Each one is then drawn in place or moved to the next page column, with
 * a new page after the last column. Subclasses tune the result through package-private hooks such
 * as blocksPerPage, columnBottom, alwaysBreak, styleCell, spacingAfter and the fonts. execute
 * clears the recorded state before each run.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Answer sheet layout which prints the questions as rows of a matrix with one
 * column per answer label, placed in two columns per page.
 */
public class MatrixLayout extends AnswerSheetPdfExport {
  /**
   * All printed rows.
   */
  private List<QuestionItem2> rows = new ArrayList<>();
  /**
   * As found, in display order.
   */
  private List<String> columnLabels = new ArrayList<>();
  /**
   * Chosen exam layout: MATRIX allows variant text, and FIXED enables the marker override in
   * prepareRows, the fixed label and row-index keys in buildTable.
   */
  private ExamLayout layout;
  /**
   * Set only by prepareRows for FIXED layouts; while set, getAnswerType returns it for every
   * answer. execute clears it.
   */
  private OType typeOverride;
  /**
   * Outer page margin, in points, i.e. 1/72 inches.
   */
  protected static int labelWidth = 35;
  /**
   * Width of the margin between the columns (if any).
   */
  protected int padding = 15;
  /**
   * Rows per table block that addHeader fits as a unit; read through rowsPerPageValue so
   * subclasses can change it.
   */
  private final int rowsPerPage;

  public MatrixLayout(ExamLayout layout, int rowsPerPage) {
    this.layout = layout;
    this.rowsPerPage = rowsPerPage;
  }

  @Override
  public void execute() {
    rows.clear();
    columnLabels.clear();
    // Reset before the base run, because rows and labels are filled again while it runs.
    typeOverride = null;
    super.execute();
  }
  
  @Override
  protected boolean hasVariantText() {
    // Variant text counts only in the MATRIX layout; MatrixFilter reads this to decide isFinal.
    return layout == ExamLayout.MATRIX && super.hasVariantText();
  }


  @Override
  protected void addQuestionCell(QuestionItem2 rw, PdfPTable t, Document doc, PdfWriter writer) {
    Frage q = rw.question();
    rows.add(rw);
    List<String> numbers = q.getNumberValues(language);
    // K-prim questions hold a plus and a minus entry per label; every second entry without its
    // first character is kept, e.g. ["+A","-A","+B","-B"] gives ["A","B"].
    if (q.isKPrim()) {
      List<String> labels = new ArrayList<>();
      for (int i = 0; i < numbers.size(); i += 2) {
        labels.add(numbers.get(i).substring(1));
      }
      numbers = labels;
    }
    // Labels are added once, in order of first appearance across all rows, e.g. rows with A,B,C
    // and B,D give columns A,B,C,D.
    for (String number : numbers) {
      if (!columnLabels.contains(number)) {
        columnLabels.add(number);
      }
    }
  }

  @Override
  protected ExamLayout getFormType() {
    return layout;
  }

  @Override
  protected ReorderingFilter getHelper() {
    if (helper == null) {
      helper = new MatrixFilter(this, variantCounts, this);
    }
    return helper;
  }

  @Override
  protected void addRowFooter(Document doc, QuestionItem2 rw) {
    UnitConverter.addText(doc, rw.getText(), getFooterFont(), null, UnitConverter.defaultLayout);
  }

  @Override
  protected void addHeader(Document doc, PdfWriter writer) {
    PdfContentByte content = writer.getDirectContent();
    ColumnText text = new ColumnText(content);
    text.setAlignment(Element.ALIGN_JUSTIFIED);
    // firstTop is the distance from the page top down to the writer's current position, plus a gap
    // of 5; nextTop is the top used on later pages. PDF y values grow upward, hence the A4 height
    // minus top.
    float nextTop = getPageTopMargin();
    float firstTop = PageSize.A4.getHeight() - writer.getVerticalPosition(true) + 5;
    float[] lefts = columnWidths();
    float[] rights = columnOffsets();
    int columns = lefts.length;
    // Block limit for the first page; a value below 1 means no limit.
    int maxBlocks = blocksPerPage(1, columns, 0, rows.size());
    int column = 0;
    int page = 1;
    text.setSimpleColumn(lefts[column], columnBottom(page), rights[column],
        PageSize.A4.getHeight() - firstTop);
    PdfPTable intro = getIntroTable();
    if (showIntroTable() && intro != null) {
      text.addElement(intro);
      // go(true) only simulates and consumes the added content, so on success the table is added
      // again and the y line restored before the real go(false).
      float yLine = text.getYLine();
      if (!ColumnText.hasMoreText(text.go(true))) {
        text.addElement(intro);
        text.setYLine(yLine);
        text.go(false);
      } else {
        column++;
        int index = column % columns;
        // The column counter keeps growing; its index wrapping to 0 means both columns are used,
        // so a new page starts.
        if (index == 0) {
          doc.newPage();
          page++;
        }
        // firstTop applies only to columns still on the first page; later columns start at
        // nextTop.
        float top = column < columns ? firstTop : nextTop;
        text.setSimpleColumn(lefts[index], columnBottom(page), rights[index],
            PageSize.A4.getHeight() - top);
        text.setText(null);
        text.addElement(intro);
        text.setYLine(PageSize.A4.getHeight() - top);
        text.go();
      }
    }
    int blocks = 0;
    // Block b starts at row b * rowsPerPageValue(), e.g. 23 rows with 10 per block give blocks of
    // 10, 10 and 3 rows.
    for (int block = 0; block * rowsPerPageValue() < rows.size(); block++) {
      PdfPTable table = buildTable(rows, block * rowsPerPageValue(), true);
      text.addElement(table);
      float yLine = text.getYLine();
      // A block stays in the current column only if it fits and the page's block limit is not
      // reached yet.
      if (!ColumnText.hasMoreText(text.go(true)) && (maxBlocks < 1 || blocks < maxBlocks)) {
        text.addElement(table);
        text.setYLine(yLine);
        text.go(false);
        blocks++;
      } else {
        column++;
        int index = column % columns;
        if (index == 0) {
          // The header hook gets the last y line of the full page before the page break; it does
          // nothing here.
          drawHeader(doc, writer, getBaseFont(), doc.right(), yLine);
          doc.newPage();
          page++;
          // The block limit is recomputed for the new page from the offset of the block that opens
          // it.
          maxBlocks = blocksPerPage(page, columns, block * rowsPerPageValue(), rows.size());
        }
        float top = column < columns ? firstTop : nextTop;
        text.setSimpleColumn(lefts[index], columnBottom(page), rights[index],
            PageSize.A4.getHeight() - top);
        text.setText(null);
        // The simulated table was consumed, so a new one is built for the new column.
        text.addElement(buildTable(rows, block * rowsPerPageValue(), true));
        text.setYLine(PageSize.A4.getHeight() - top);
        text.go(false);
        // Counts the block just drawn as the first on this column.
        blocks = 1;
      }
    }
    // The closing table follows the same fit-or-move steps as the intro table.
    PdfPTable closing = getClosingTable();
    if (closing != null) {
      text.addElement(closing);
      float yLine = text.getYLine();
      if (!ColumnText.hasMoreText(text.go(true))) {
        text.addElement(closing);
        text.setYLine(yLine);
        text.go(false);
      } else {
        column++;
        int index = column % columns;
        if (index == 0) {
          doc.newPage();
        }
        float top = column < columns ? firstTop : nextTop;
        text.setSimpleColumn(lefts[index], columnBottom(page), rights[index],
            PageSize.A4.getHeight() - top);
        text.setText(null);
        text.addElement(closing);
        text.setYLine(PageSize.A4.getHeight() - top);
        text.go();
      }
    }
    drawFooter(doc, writer, getBaseFont(), doc.right(), text.getYLine());
  }

  /**
   * Maximum number of row blocks on the given page; values below 1 mean no limit.
   */
  int blocksPerPage(int page, int columns, int offset, int total) {
    // Default: no block limit on any page.
    return 0;
  }

  protected float columnBottom(int page) {
    return 45;
  }

  boolean showIntroTable() {
    return true;
  }

  int rowsPerPageValue() {
    return rowsPerPage;
  }

  public void drawHeader(Document doc, PdfWriter writer, FontSpec font, float x, float y) {
  }

  public void drawFooter(Document doc, PdfWriter writer, FontSpec tf, float x, float y) {
  }

  @Override
  protected OType getAnswerType(QuestionItem2 rw, String number) {
    if (typeOverride != null) {
      return typeOverride;
    }
    return super.getAnswerType(rw, number);
  }
  @Override
  protected void prepareRows(List<QuestionItem2> rows) {
    if (layout != ExamLayout.FIXED) {
      return;
    }
    // Only when the rows mix time-based and other rows: the markers become rectangles if the
    // exam's negative-code and refuse flags differ, and stay unchanged if they match.
    if (StreamEx.of(rows).map(QuestionItem2::isTimeBased).toSet().size() == 2) {
      FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
      typeOverride = exam.hasNegativeCode().equals(exam.hasRefuse()) ? null
          : OType.RECTANGLE;
    }
  }

  private PdfPTable buildTable(List<QuestionItem2> rows, int offset, boolean printLabels) {
    int columnCount = columnLabels.size();
    // Rows in this block, e.g. 23 rows, 10 per block and offset 20 give 3.
    int last = Math.min(rowsPerPageValue(), rows.size() - offset);
    Color c = getHighlightColor();
    // This local shadows the layout field, so the field is read as this.layout below.
    LayoutSettings2 layout = new LayoutSettings2(100);
    PdfPTable t = newTable(columnCount);
    t.setWidthPercentage(100);
    // The label row is printed only without a highlight color: an empty cell over the annotation
    // column, then one centered bold label per column, the last with a right border.
    if (printLabels && c == null) {
      {
        PdfPCell cell = new PdfPCell();
        styleCell(cell);
        t.addCell(cell);
      }
      for (int col = 0; col < columnCount; col++) {
        PdfPCell cell = new PdfPCell();
        UnitConverter.fillCellAligned(cell, columnLabels.get(col), labelFont(), null, Element.ALIGN_CENTER, layout);
        int border = Rectangle.TOP | Rectangle.BOTTOM;
        if (col == columnCount - 1) {
          border |= Rectangle.RIGHT;
        }
        cell.setBorder(border);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        styleCell(cell);
        t.addCell(cell);
      }
    }
    int cutRow = 5; // number of rows between marker lines
    for (int r = 0; r < last; r++) {
      QuestionItem2 row = rows.get(r + offset);
      Frage question = row.question();
      // Row 0 always gets a top border through the cut test, as do rows 5, 10 and so on, or all
      // rows when alwaysBreak holds; the last row gets a bottom border. With 7 rows: top on rows 0
      // and 5, bottom on row 6.
      int vertical = 0;
      if (r == 0 && !printLabels) {
        vertical = Rectangle.TOP;
      }
      if (r == last - 1) {
        vertical = Rectangle.BOTTOM;
      }
      if (r % cutRow == 0 || alwaysBreak()) {
        vertical |= Rectangle.TOP;
      }
      {
        PdfPCell cell = new PdfPCell();
        cell.setPaddingRight(cell.getPaddingRight() * 2);
        // The annotation is printed right-aligned with literal backslash-n sequences removed.
        UnitConverter.fillCellAligned(cell, getAnnotation(question).replace("\\n", ""), headerFont(), null, Element.ALIGN_RIGHT,
            layout);
        // For tagged output the first chunk of the cell's first paragraph carries the question
        // tag.
        if (isTagged()) {
          setChunkTag(question, null,
              (Chunk) ((Paragraph) cell.getCompositeElements().get(0)).getChunks().get(0));
        }
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(Rectangle.RIGHT | Rectangle.LEFT | vertical);
        styleCell(cell);
        t.addCell(cell);
      }
      boolean kPrim = question.isKPrim();
      for (int col = 0; col < columnCount; col++) {
        String key = columnLabels.get(col);
        List<Paragraph> cellContent = new ArrayList<>();
        // Finds the label among the question's values, with a plus sign for K-prim; -1 means the
        // question lacks this label and the cell stays empty.
        int position = question.getNumberValues(language).indexOf((kPrim ? "+" : "") + key);
        int oneBased = position + 1;
        Character highlight = null;
        if (c != null) {
          highlight = key.charAt(0);
        }
        if (position == -1) {
          cellContent.add(new Paragraph(""));
        } else {
          if (!kPrim) {
            // FIXED layouts key answers by the absolute row index, the others by the row's own
            // key.
            cellContent.add(buildAnswerChunk(row, this.layout == ExamLayout.FIXED ? String.valueOf(r + offset) : row.toKey(), oneBased,
                question.getQuestionType(), getAnswerType(row, key), highlight, c));
          } else {
            // A K-prim cell holds a circle for the plus answer with the yes text, a spacer, then a
            // circle for the minus answer with the no text.
            String positive = "+" + key;
            cellContent.add(buildAnswerChunk(row, 1 + question.getNumberValues(language).indexOf(positive),
                question.getQuestionType(), OType.CIRCLE, highlight, c));
            String yes = KlausApplicationParams.kPrimYesTextParam.textFor(Application.getDatabase());
            cellContent.add(buildLabel(" " + yes));
            cellContent.add(buildSpacer());
            String negative = "-" + key;
            cellContent
                .add(buildAnswerChunk(row, 1 + question.getNumberValues(language).indexOf(negative),
                    question.getQuestionType(), OType.CIRCLE, highlight, c));
            String no = KlausApplicationParams.kPrimNoTextParam
                .textFor(Application.getDatabase());
            cellContent.add(buildLabel(" " + no));
          }
        }
        // The chunks are flattened here only to tag the cell's first chunk; the cell itself is
        // built from the paragraphs.
        Paragraph term = new Paragraph();
        for (Paragraph part : cellContent) {
          term.addAll(part.getChunks());
        }
        if (!term.isEmpty()) {
          Chunk c1 = (Chunk) term.get(0);
          setChunkTag(question, oneBased, c1);
        }
        Phrase combined = new Phrase();
        combined.addAll(cellContent);
        PdfPCell cell = new PdfPCell(combined);
        // K-prim cells are left-aligned with a computed inset; all other cells are centered.
        if (kPrim) {
          cell.setPaddingLeft(computeInset());
          cell.setHorizontalAlignment(Element.ALIGN_LEFT);
          cell.setPaddingTop(3.6f);
          cell.setPaddingBottom(3.6f);
        } else {
          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
          cell.setPaddingTop(4.7f);
          cell.setPaddingBottom(4.7f);
        }
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        int border = vertical;
        if (col == columnCount - 1) {
          border |= Rectangle.RIGHT;
        }
        cell.setBorder(border);
        styleCell(cell);
        t.addCell(cell);
      }
    }
    t.setSpacingAfter(spacingAfter());
    return t;
  }

  private Paragraph buildSpacer() {
    Paragraph p = new Paragraph();
    UnitConverter.addText(getBaseFont().withSize(4), "\n\n", p);
    return p;
  }

  private float computeInset() {
    // Approximate column width is half the page minus label width and half padding, split over
    // labels plus one; with 4 labels, (297.5 - 35 - 7) / 5 = 51.1. Half of what remains after the
    // gap and yes label is the inset, or 0 if nothing remains.
    float col = PageSize.A4.getWidth() / 2 - labelWidth - padding / 2;
    col /= columnLabels.size() + 1;
    String yes = KlausApplicationParams.kPrimYesTextParam.textFor(Application.getDatabase());
    float correction = UnitConverter.lineGap + UnitConverter.measureWidth(buildLabel(" " + yes));
    return col - correction > 0 ? (col - correction) / 2 : 0;
  }
  @NotNull
  private Paragraph buildLabel(String label) {
    Paragraph p = new Paragraph();
    UnitConverter.appendText(p, label, getBaseFont(), getTextFont());
    return p;
  }

  @NotNull
  PdfPTable newTable(int columnCount) {
    // One extra column for the question annotation.
    return new PdfPTable(columnCount + 1);
  }

  /**
   * Whether every row gets a top border.
   */
  boolean alwaysBreak() {
    return false;
  }

  FontSpec headerFont() {
    return FontSpec.withStyle(getBaseFont(), Font.BOLD);
  }

  FontSpec labelFont() {
    return FontSpec.withStyle(getBaseFont(), Font.BOLD);
  }

  void styleCell(PdfPCell cell) {
  }

  float spacingAfter() {
    return 3;
  }

  @Override
  protected boolean isOmitCorrect() {
    return false;
  }

  @Override
  float[] getCellWeights() {
    return new float[]{1, 1};
  }

  @Override
  protected String getLabel(QuestionItem2 pr) {
    return layout == ExamLayout.FIXED ? "-7" : super.getLabel(pr);
  }

  protected float[] columnWidths() {
    // Left x coordinates of the two page columns; with A4 width 595 these are 35 and 305.
    return new float[]{labelWidth, PageSize.A4.getWidth() / 2 + padding / 2f};
  }

  protected float[] columnOffsets() {
    // Right x coordinates of the two page columns: 290.5 and 560 on A4, leaving 14.5 points
    // between them.
    return new float[]{PageSize.A4.getWidth() / 2 - padding / 2,
        PageSize.A4.getWidth() - labelWidth};
  }

  @Override
  protected QuestionRule getHelperRenderer() {
    return getHelper();
  }
}
