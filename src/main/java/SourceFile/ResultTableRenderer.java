/*
 * Renders profile results as a question-by-answer table in PDF (iText) and Word (docx4j) output,
 * driven by callbacks from the report section base class. A scale heading clears the collected
 * rows and, for PDF, creates an empty table. Each question callback only appends its item, and the
 * scale footer then builds the header row and one row per item, each with a chart drawn by the
 * fever-curve renderer from cached data sets. A page break inside a scale closes the current table
 * and reopens it with the saved heading. renderPdf and renderDocx only reset per-course state, so
 * all output comes from these callbacks.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.CTTblLayoutType;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.STTblLayoutType;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblPr;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;
import org.jetbrains.annotations.NotNull;

/**
 * Renders profile results as a table in PDF and Word documents.
 */
public class ResultTableRenderer extends ReportSection implements ChartRenderer {

   /**
    * Used only for FINE-level tracing of each row while a table is written.
    */
   private static final Logger logger19 = Logger.getLogger(ResultTableRenderer.class.getName());

   /**
    * Chart renderer that draws one row's curve; created in configure, so configure must run before
    * any table is written.
    */
   private FeverCurveChart renderer;

   /**
    * Drawing size for PDF row charts, twice the 240 by 23 point template, because the graphics are
    * scaled by 0.5 before drawing.
    */
   private static final Dimension HEADER_SIZE = new Dimension(480, 46);

   private Course questionnaire;

   /**
    * Data sets per question and style person, keyed by cacheKey; cleared in createEntries so
    * results of one course never leak into the next.
    */
   protected HashMap<String, DataSet[]> cache = new HashMap<String, DataSet[]>();

   /**
    * Question rows collected between a scale heading and its footer; each row's chart also looks
    * at its previous and next neighbour in this list.
    */
   private List<QuestionItem2> items = new ArrayList<QuestionItem2>();

   private SettingsMap settings;

   /**
    * When set, tables get one more PDF column or two more Word columns showing min/mean and
    * max/mean of the first data set.
    */
   private boolean hasExtraColumns;

   private String extraLabel1;
   private String extraLabel2;

   /**
    * Read only when building the summary rule, where it is passed negated as the show-title flag.
    */
   private boolean omitTitle;

   private boolean showNotes;
   private boolean showSummary;
   private boolean showSubtitle;

   /**
    * Style person used for all rows unless the questionnaire is in iterate mode.
    */
   private Person defaultStyle;

   /**
    * Heading item of the scale being collected; non-null exactly while a table is open, which is
    * how page breaks know whether to close and reopen one.
    */
   private QuestionItem2 currentItem;

   /**
    * Title printed once before the next table; the add-title methods clear it after use, so a
    * table continued after a page break gets no second title.
    */
   private String title;

   /**
    * PDF table under construction, created by the scale heading and filled by the footer.
    */
   private PdfPTable table;

   /** Comparison scope used when the questionnaire defines none. */
   protected EventScope primaryScale;

   /**
    * Optional scope for the first data set.
    *
    * If {@code null}, the results of the style person are used instead.
    */
   protected EventScope secondaryScale;

   /** Optional fixed source of data sets. */
   protected OptionProvider fixedRenderer;

   /**
    * Passed to the Word paragraph helper; set true after explanations and page breaks, and false
    * after subtitles and subheadings.
    */
   private boolean firstPage;

   private boolean alternatingRows;

   private QuestionRule[] extraRenderers;

   /**
    * Set by each scale footer and cleared in createEntries; exposed through isFinished.
    */
   private boolean finished;

   /**
    * Rows are only collected here; drawing waits for the footer because each row's chart needs its
    * following row as well.
    */
   @Override
   boolean renderQuestionPdf(Document doc, PdfContentByte cb, PdfWriter writer, QuestionItem2 item) {
      items.add(item);
      return true;
   }

   @Override
   boolean renderQuestionDocx(WordprocessingMLPackage pkg, QuestionItem2 item) {
      items.add(item);
      return true;
   }

   /**
    * Writes the title, then the header and collected rows, then adds the table to the document;
    * clearing currentItem marks the table as closed.
    */
   @Override
   void renderScaleFooterPdf(Document doc, PdfContentByte cb, QuestionItem2 footer) {
      // draw the table.
      addPdfTitle(doc);
      writePdfTable(cb);
      doc.add(table);
      currentItem = null;
      finished = true;
   }

   /**
    * The blank check lets a null or blank title produce nothing; the paragraph with a single space
    * adds a gap below the title.
    */
   private void addPdfTitle(Document doc) {
      if (!Stuff.isBlank(title, true)) {
         Paragraph p = new Paragraph();
         UnitConverter.textExtractor(title, context.getTitleStyle(), p);
         p.setAlignment(Element.ALIGN_CENTER);
         doc.add(p);
         doc.add(new Paragraph(" "));
         title = null;
      }
   }

   @Override
   void renderScaleFooterDocx(WordprocessingMLPackage pkg, QuestionItem2 footer) {
      addWordTitle(pkg);
      writeWordTable(pkg);
      finished = true;
      currentItem = null;
   }

   private void addWordTitle(WordprocessingMLPackage pkg) {
      final ReportStyles st = ReportStyles.forDocument(pkg);
      if (!Stuff.isBlank(title, true)) {
         DocxUtils.addParagraph(pkg.getMainDocumentPart(), title, st.headingStyle());
         title = null;
      }
   }

   /**
    * Saves currentItem before the footer clears it, so the same heading can reopen a fresh table
    * on the new page with the same scale labels.
    */
   @Override
   void renderPageBreakPdf(Document doc, PdfContentByte cb) {
      QuestionItem2 save = currentItem;
      if (save != null) {
         renderScaleFooterPdf(doc, cb, QuestionItem2.createScaleFooter());
      }
      doc.newPage();
      if (save != null) {
         renderScaleHeadingPdf(doc, cb, save);
      }
   }

   /**
    * Word output has no explicit new page here; it closes the table and reopens it, and sets
    * firstPage for the next paragraph.
    */
   @Override
   void renderPageBreakDocx(WordprocessingMLPackage pkg) {
      QuestionItem2 save = currentItem;
      if (save != null) {
         renderScaleFooterDocx(pkg, QuestionItem2.createScaleFooter());
      }
      firstPage = true;
      if (save != null) {
         renderScaleHeadingDocx(pkg, save);
      }
   }

   /**
    * Starting a scale drops rows left from an earlier scale; the table has three columns with
    * extra columns, otherwise two.
    */
   @Override
   void renderScaleHeadingPdf(Document doc, PdfContentByte cb, QuestionItem2 header) {
      items.clear();

      if (hasExtraColumns) {
         table = TableFactory.createThreeColumnTable();
      } else {
         table = TableFactory.createTwoColumnTable();
      }
      table.setSpacingBefore(0);

      currentItem = header;
   }

   @Override
   void renderScaleHeadingDocx(WordprocessingMLPackage pkg, QuestionItem2 header) {
      items.clear();

      currentItem = header;
   }

   /**
    * The local list holds the scale labels, while this.items holds the question rows; the method
    * must run after a heading has set currentItem and table.
    */
   void writePdfTable(PdfContentByte cb) {
      List<String> items = currentItem.getScaleLabels();

      {
         // Empty, borderless header cell above the question-text column.
         PdfPCell cell = new PdfPCell(new Phrase(""));
         cell.setBorder(Rectangle.NO_BORDER);
         table.addCell(cell);
      }

      {
         PdfPCell cell;
         // A non-negative scale shows only its low and high labels, at the two ends; a negative
         // scale gets every label laid out in an inner table.
         if (!currentItem.isNegativeScale()) {
            cell = new PdfPCell(PdfDocumentUtils.createTwoColumnTable(
                  currentItem.getScaleLow(), currentItem.getScaleHigh(),
                  context.getTextStyle()));
         } else {
            // End labels get half the width of inner labels, so the total is 100; with 5 labels
            // the step is 100 / 4 = 25, giving 12.5, 25, 25, 25, 12.5.
            float[] widths = new float[items.size()];
            float width = 100 / (items.size() - 1f);
            for (int i = 0; i < items.size(); i++) {
               if (i == 0 || i == items.size() - 1) {
                  widths[i] = width / 2;
               } else {
                  widths[i] = width;
               }
            }
            PdfPTable inside = new PdfPTable(widths);
            inside.setTotalWidth(100);
            inside.getDefaultCell().setPadding(3);
            for (int i = 0; i < items.size(); i++) {
               PdfPCell cx = new PdfPCell();
               // First label is left-aligned, last right-aligned, others centred, so they sit
               // under the matching points of the curve.
               int layout = Element.ALIGN_CENTER;
               if (i == 0) {
                  layout = Element.ALIGN_LEFT;
               }
               if (i == items.size() - 1) {
                  layout = Element.ALIGN_RIGHT;
               }
               UnitConverter.fillCell(cx, MarkupFormatter.replaceBreakTags(items.get(i)), context.getTextStyle(),
                             context.getBodyStyle(), layout);
               cx.setBorder(Rectangle.NO_BORDER);
               cx.setBorderWidth(0);
               inside.addCell(cx);
            }
            cell = new PdfPCell(inside);
         }
         cell.setBorder(Rectangle.NO_BORDER);
         table.addCell(cell);
      }

      if (hasExtraColumns) {
         PdfPCell cell = new PdfPCell(PdfDocumentUtils.createTwoColumnTableWithFonts(
               extraLabel1,
               extraLabel2,
               context.getTextStyle(), context.getBodyStyle()));
         cell.setBorder(Rectangle.NO_BORDER);
         cell.setPaddingLeft(5f);
         table.addCell(cell);
      }

      // One header row makes iText repeat the label row at the top of every page the table spans.
      table.setHeaderRows(1);

      for (int i = 0; i < this.items.size(); i++) {
         QuestionItem2 item = this.items.get(i);
         if (logger19.isLoggable(Level.FINE)) {
            logger19.log(Level.FINE, "Processing " + item);
         }

         // First and last rows get a null neighbour, and getAnswers then returns the fixed
         // provider's full options or two nulls.
         QuestionItem2 previous = i == 0 ? null : this.items.get(i - 1);
         QuestionItem2 next = i == this.items.size() - 1 ? null : this.items.get(i + 1);

         {
            PdfPCell cell = new PdfPCell();
            UnitConverter.textExtractor(cell, item.getText(), context.getTextStyle(),
                             context.getBodyStyle(), UnitConverter.defaultLayout);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            // Fixed height 23 matches the chart template height, keeping text and chart rows
            // aligned.
            cell.setFixedHeight(23f);
            cell.setPadding(0f);
            table.addCell(cell);
         }
         PdfTemplate t = cb.createTemplate(240f, 23f);
         // Neighbour data are looked up with the current row's style person, not the neighbour's
         // own.
         DataSet[] data = getAnswers(item.getQuestion(), styleFor(item));
         DataSet[] prev = getAnswers(previous == null ? null : previous.getQuestion(), styleFor(item));
         DataSet[] nxt = getAnswers(next == null ? null : next.getQuestion(), styleFor(item));
         Graphics2D g = t.createGraphics(240f, 23f);
         // Halving the scale lets the 480 by 46 HEADER_SIZE drawing fill the 240 by 23 template.
         g.scale(0.5, 0.5);
         renderer.renderCategories(g, HEADER_SIZE, data, prev, nxt);
         // The true flag fits the template image to the cell.
         PdfPCell cell = new PdfPCell(Image.getInstance(t), true);
         cell.setBorder(Rectangle.NO_BORDER);
         cell.setFixedHeight(23f);
         cell.setPadding(0f);
         table.addCell(cell);

         {
            if (hasExtraColumns) {
               // Ratios of the first data set to its mean; for example min 2, max 6 and mean 4
               // print 0.5 and 1.5.
               PdfPCell cx = new PdfPCell(PdfDocumentUtils.createTwoColumnTableWithFonts(
                     Stuff.formatDecimal(data[0].getMin() / data[0].getMean()),
                     Stuff.formatDecimal(data[0].getMax() / data[0].getMean()),
                     context.getTextStyle(), context.getBodyStyle()));
               cx.setBorder(Rectangle.NO_BORDER);
               cx.setPaddingLeft(5f);
               table.addCell(cx);
            }
         }

         // Disposed only after the image cell and extra column are added, once drawing on the
         // template is done.
         g.dispose();
      }
   }

   /**
    * Builds a Word table with the same layout as the PDF one; also writes a text size factor into
    * the settings map that configure handed to the chart renderer.
    */
   void writeWordTable(WordprocessingMLPackage pkg) {
      settings.setValue(ColorKey.PROFILE_TEXT_SIZE_FACTOR, 2.5);
      final ReportStyles st = ReportStyles.forDocument(pkg);
      List<String> items = currentItem.getScaleLabels();

      final Tbl table = DocxUtils.factory().createTbl();
      final TblPr tblpr= DocxUtils.factory().createTblPr();
      final CTTblLayoutType ctTblLayoutType = DocxUtils.factory().createCTTblLayoutType();
      ctTblLayoutType.setType(STTblLayoutType.AUTOFIT);
      tblpr.setTblLayout(ctTblLayoutType);
      table.setTblPr(tblpr);
      List<Float> widths = new ArrayList<Float>();
      {
         // Width list starts with 0 for the text column, then 90 divided by the label count per
         // label; 4 labels give 22.5 each, plus 15 for each extra column.
         widths.add(0f);
         // equal width for each scale label
         float w = 90f / items.size();
         for (int i = 0; i < items.size(); i++) {
            widths.add(w);
         }
         if (hasExtraColumns) {
            widths.add(15f);
            widths.add(15f);
         }
      }
      DocxUtils.setColumnWidths(table, 180f, widths);

      {
         Tr row = DocxUtils.factory().createTr();
         row.setTrPr(DocxUtils.factory().createTrPr());
         DocxUtils.addRowLabel(row, "", pkg);
         // Same choice as in the PDF: low and high labels only for a non-negative scale, otherwise
         // one centred cell per label, with null labels written as empty text.
         if (!currentItem.isNegativeScale()) {
            Tc c1 = DocxUtils.factory().createTc();
            Tc c2 = DocxUtils.factory().createTc();
            DocxUtils.fillCell(c1, MarkupFormatter.replaceBreakTags(currentItem.getScaleLow()), st.tableHeadingStyle(), st);
            DocxUtils.fillCell(c2, MarkupFormatter.replaceBreakTags(currentItem.getScaleHigh()), st.tableHeadingStyle(), st, JcEnumeration.RIGHT);
            row.getContent().add(c1);
            row.getContent().add(c2);
         } else {
            for (final String item : items) {
               final Tc cx = DocxUtils.factory().createTc();
               DocxUtils.fillCell(cx, item == null ? "" : item, st.tableHeadingStyle(), st, JcEnumeration.CENTER);
               row.getContent().add(cx);
            }
         }
         if (hasExtraColumns) {
            final Tc c2 = DocxUtils.factory().createTc();
            DocxUtils.fillCell(c2, extraLabel1, st.tableHeadingStyle());
            row.getContent().add(c2);

            final Tc c3 = DocxUtils.factory().createTc();
            DocxUtils.fillCell(c3, extraLabel2, st.tableHeadingStyle());
            row.getContent().add(c3);
         }
         table.getContent().add(row);
      }

      for (int i = 0; i < this.items.size(); i++) {
         Tr row = DocxUtils.factory().createTr();
         DocxUtils.setRowHeight(row, 10f);

         QuestionItem2 item = this.items.get(i);
         if (logger19.isLoggable(Level.FINE)) {
            logger19.log(Level.FINE, "Processing " + item);
         }

         QuestionItem2 previous = i == 0 ? null : this.items.get(i - 1);
         QuestionItem2 next = i == this.items.size() - 1 ? null : this.items.get(i + 1);

         {
            final Tc cx = DocxUtils.factory().createTc();
            DocxUtils.fillCell(cx, item.getText(), st.questionTextStyle(), st);
            row.getContent().add(cx);
         }
         // Word rows are rastered into an 800 by 106 ARGB bitmap rather than a PDF template.
         final Dimension size = new Dimension(800, 106);
         final BufferedImage bi = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
         DataSet[] data = getAnswers(item.getQuestion(), styleFor(item));
         DataSet[] prev = getAnswers(previous == null ? null : previous.getQuestion(), styleFor(item));
         DataSet[] nxt = getAnswers(next == null ? null : next.getQuestion(), styleFor(item));
         final Graphics2D g = bi.createGraphics();
         renderer.renderCategories(g, size, data, prev, nxt);
         final P rowImage = DocxUtils.createImageParagraph(bi, 75, pkg, JcEnumeration.CENTER);
         final Tc cx = DocxUtils.factory().createTc();
         cx.getContent().add(rowImage);
         // The chart cell spans as many columns as there are scale labels, so it lies under the
         // whole label header.
         DocxUtils.setCellSpan(cx, items.size());
         DocxUtils.setCellPadding(cx, 0f, 0f);
         row.getContent().add(cx);

         if (hasExtraColumns) {
            final Tc c2 = DocxUtils.factory().createTc();
            DocxUtils.fillCell(c2, Stuff.formatDecimal(data[0].getMin() / data[0].getMean()), st.questionTextStyle());
            row.getContent().add(c2);

            final Tc c3 = DocxUtils.factory().createTc();
            DocxUtils.fillCell(c3, Stuff.formatDecimal(data[0].getMax() / data[0].getMean()), st.questionTextStyle());
            row.getContent().add(c3);
         }
         g.dispose();

         table.getContent().add(row);
      }
      pkg.getMainDocumentPart().getContent().add(table);
      // Adds an empty paragraph after the table.
      pkg.getMainDocumentPart().addParagraphOfText("");
   }

   /**
    * In iterate mode the item suffix, when present, is parsed as a person id, so a non-numeric
    * suffix makes Integer.parseInt throw NumberFormatException; items without a suffix use the
    * lecturer.
    */
   private Person styleFor(QuestionItem2 item) {
      Person result;
      if (questionnaire != null && ParallelModes.isIterateMode(questionnaire)) {
         if (item.getSuffix() != null) {
            // person-based question item.
            result = Person.getById(Integer.parseInt(item.getSuffix()));
         } else {
            // global question item.
            result = questionnaire.getLecturer();
         }
      } else {
         // normal case (no iteration).
         result = defaultStyle;
      }
      return result;
   }

   /**
    * Retrieve the aggregated result for the questionnaire, question, and style person.
    *
    * @param question question or {@code null} if there is none
    * @param style style person
    * @return data set for the question
    */
   protected DataSet[] getAnswers(Frage question, Person style) {
      // Null questions bypass the cache, since cacheKey needs a question record id.
      if (question == null) {
         if (fixedRenderer != null) {
            return fixedRenderer.allOptions();
         } else {
            return new DataSet[]{null, null};
         }
      }
      // Hits return the same array object each time, so callers share cached data sets.
      if (cache.containsKey(cacheKey(question, style))) {
         return cache.get(cacheKey(question, style));
      }
      final DataSet v[];
      // A fixed provider takes precedence over computing distributions from the questionnaire.
      if (fixedRenderer != null) {
         v = fixedRenderer.optionsFor(question);
      } else {
         // The questionnaire's own comparison scope wins; primaryScale is only the fallback.
         EventScope scale = questionnaire.getComparisonScope();
         if (scale == null) {
            scale = this.primaryScale;
         }
         // Element 0 is the compared result, from the style person by default or from
         // secondaryScale when one is set; element 1 is always the comparison scope.
         if (secondaryScale == null) {
            v = new DataSet[] {
                  QuestionDistribution.createForPersonDefault(questionnaire, style, question, group),
                  QuestionDistribution.createSimple(questionnaire, question, scale, group),
            };
         } else {
            v = new DataSet[] {
                  QuestionDistribution.createSimple(questionnaire, question, secondaryScale, group),
                  QuestionDistribution.createSimple(questionnaire, question, scale, group),
            };
         }
      }
      cache.put(cacheKey(question, style), v);
      return v;
   }

   /**
    * Generate a key which uniquely identifies a question for a specific style person.
    *
    * <p>The returned string is not designed to be compared with other strings, only used for equality testing</p>
    *
    * @param frage question
    * @param style style person
    * @return key
    */
   protected static String cacheKey(Frage frage, Person style) {
      // A null style gives a key ending in "+" alone; the identity hash keeps persons with equal
      // display names apart.
      return frage.getRecordId() + "+" + (style == null ? "" : style.getDisplayName() + "+" + System.identityHashCode(style));
   }

   /**
    *
    * @param questionnaire questionnaire
    * @param defaultStyle assumed style person
    */
   @Override
   void createEntries(Course questionnaire, Person defaultStyle,
                   TeachingRole role, Language language, List<ResultFilter> fi) {
      // Resets every piece of per-course state, so a renderer instance can be reused for the next
      // course.
      this.entries = fi;
      cache.clear();
      this.questionnaire = questionnaire;
      this.defaultStyle = defaultStyle;
      currentItem = null;
      group.clear();
      finished = false;
   }

   @Override
   void renderPdf(Document doc, PdfWriter writer, Course questionnaire, Person defaultStyle, TeachingRole role, Language language, List<ResultFilter> fi) {
      // Only prepares state; actual output arrives later through the heading, question and footer
      // callbacks.
      createEntries(questionnaire, defaultStyle, role, language, fi);
   }

   @Override
   void renderDocx(WordprocessingMLPackage pkg, Course questionnaire, Person defaultStyle, TeachingRole role, Language language, List<ResultFilter> fi) {
      createEntries(questionnaire, defaultStyle, role, language, fi);
   }

   /**
    * Empty because tables are written from the scale footer callbacks instead.
    */
   @Override
   void writePdf(Document doc, PdfWriter writer, Language language, ProgressReporter2 reporter, int cur, int count) {
      // do nothing
   }

   @Override
   void writeWord(WordprocessingMLPackage pkg, Language language, ProgressReporter2 reporter, int cur, int count) {
      // do nothing
   }

   /**
    * Renders a subheading to a PDF document.
    *
    * @param doc PDF document.
    * @param cb PDF canvas
    * @param row row to render
    */
   @Override
   void renderTitlePdf(Document doc, PdfContentByte cb, PdfWriter writer, QuestionItem2 row) {
      // Subtitles are skipped entirely unless enabled through setFlags.
      if (this.showSubtitle) {
         // Requests more space than a subheading does, before the subtitle text is added.
         ensureSpace(doc, writer, 157);
         UnitConverter.addText(doc, row.getText(), context.getBodyStyle(), null, context.getRenderer());
      }
   }

   @Override
   void renderTitleDocx(WordprocessingMLPackage pkg, QuestionItem2 item) {
      if (this.showSubtitle) {
         final ReportStyles st = ReportStyles.forDocument(pkg);
         DocxUtils.addParagraph(pkg.getMainDocumentPart(), item.getText(), st.headingStyle(), st, firstPage );
         firstPage = false;
      }
   }

   @Override
   void renderSubHeadingPdf(Document doc, PdfContentByte cb, PdfWriter writer, QuestionItem2 now, QuestionItem2 row) {
      ensureSpace(doc, writer, 147);
      UnitConverter.addText(doc, now.getText(), context.getSubtitleStyle(), null, context.getRenderer());
   }

   @Override
   void renderSubHeadingDocx(WordprocessingMLPackage pkg, QuestionItem2 item) {
      final ReportStyles st = ReportStyles.forDocument(pkg);
      DocxUtils.addParagraph(pkg.getMainDocumentPart(), item.getText(), st.subheadingStyle(), st, firstPage);
      firstPage = false;
   }

   @Override
   void renderExplanationPdf(Document doc, PdfContentByte cb, PdfWriter writer, QuestionItem2 item) {
      UnitConverter.addText(doc, item.getText(), context.getTextStyle(), null, context.getRenderer());
   }

   @Override
   void renderExplanationDocx(WordprocessingMLPackage pkg, QuestionItem2 item) {
      final ReportStyles st = ReportStyles.forDocument(pkg);
      DocxUtils.addParagraph(pkg.getMainDocumentPart(), item.getText(), st.standardStyle(), st, firstPage);
      // Unlike subtitles and subheadings, an explanation sets firstPage back to true for the next
      // paragraph.
      firstPage = true;
   }

   /**
    * Images are not rendered in this table layout.
    */
   @Override
   void renderImagePdf(Document doc, PdfContentByte cb, QuestionItem2 row) {
   }

   @Override
   void renderImageDocx(WordprocessingMLPackage pkg, QuestionItem2 row) {
   }

   /**
    * Group and settings are stored first; the chart renderer is then built from the stored
    * settings and the layout's label style.
    */
   public void configure(SettingsMap settings, @NotNull BaseEvalData group, @NotNull ReportLayout layout) {
      this.settings = settings;
      this.group = group;
      setContext(layout);
      renderer = new FeverCurveChart(this.settings, layout.getLabelStyle());
   }

   public void setContext(@NotNull BaseEvalData group) {
      this.group = group;
   }

   /**
    * Labels are used for both the header cells and, through hasExtraColumns, the column count
    * chosen at the next scale heading.
    */
   public void setExtraLabels(boolean hasExtraColumns, String extraLabel1, String extraLabel2) {
      this.hasExtraColumns = hasExtraColumns;
      this.extraLabel1 = extraLabel1;
      this.extraLabel2 = extraLabel2;
   }

   /**
    * Creates the {@link QuestionRule} that prints the rows of this table for the given course.
    *
    * @param course course to print
    * @return new rule
    */
   @Override
   public QuestionRule createSummary(Course course) {
      // Uses the entries and defaultStyle stored by the last createEntries call.
      return new ProfileResultRule(!this.omitTitle, this.showSubtitle, this.showNotes, this.showSummary, defaultStyle, alternatingRows, extraRenderers, course, entries);
   }

   /**
    * Primary must be non-null since it is the comparison fallback; a null secondary selects the
    * style person's results for element 0.
    */
   public void setScales(@NotNull EventScope primary, EventScope secondary) {
      this.primaryScale = primary;
      this.secondaryScale = secondary;
   }

   public void setFlags(boolean showSubtitle, boolean showNotes, boolean showSummary) {
      this.showSubtitle = showSubtitle;
      this.showNotes = showNotes;
      this.showSummary = showSummary;
   }

   /**
    * Not supported by this renderer.
    *
    * @param cb PDF canvas
    * @param v evaluation
    * @return always {@code null}
    */
   @Override
   public Image renderPdf(PdfContentByte cb, Evaluation v, Language language) {
      // Always null, so callers get no image from this chart interface.
      return null;
   }

   @Override
   public BufferedImage renderToImage(Evaluation v, Language language) {
      return null;
   }

   /**
    * Returns the legend alignment for the specified evaluation.
    *
    * @param v evaluation
    * @return legend alignment
    */
   @Override
   public AlignmentEnum getAlignment(Evaluation v) {
      // Maps the legend position to the alignment constant of the same name; valueOf throws
      // IllegalArgumentException if no such constant exists.
      return AlignmentEnum.valueOf(EvalMode.HISTOGRAM_LEGEND_POSITION.getValue(v).name());
   }

   /**
    * Returns the resolution the chart is rastered with.
    *
    * @param v evaluation
    * @return resolution in DPI
    */
   @Override
   public int dpi(Evaluation v) {
      // Twice the 72 points per inch of the PDF.
      return 72 * 2;
   }

   public boolean isFinished() {
      return finished;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Stored only to be passed on to the summary rule built by createSummary.
    */
   public void setExtraRenderers(boolean alternatingRows, QuestionRule... extraRenderers) {
      this.alternatingRows = alternatingRows;
      this.extraRenderers = extraRenderers;
   }
}
