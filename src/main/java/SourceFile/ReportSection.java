package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.NotImplementedException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.JcEnumeration;
import org.jetbrains.annotations.Nullable;

/**
 * All possible pieces of report printing, independent of format. 
 * 
 */
public abstract class ReportSection {

  /**
   * Logs the available space in ensureSpace and flags row types that have no rendering for
   * results.
   */
  private static final Logger logger = Logger.getLogger(ReportSection.class.getName());
  

  /**
   * Set through setContext or applyContext; setContext also resets the date.
   */
  protected ReportLayout context;

  protected BaseEvalData group;

  /**
   * The filter list of the current run, kept by the subclasses from createEntries; the render
   * methods of this class take their filter list as a parameter instead.
   */
  protected List<ResultFilter> entries;
  
  public void setGroup(
      BaseEvalData value)
  {
    this.group = value;
  }

  
  /**
   * Calls setContext on each section, which also stamps the current time into date. To use a fixed
   * date, call applyDate after this, or it is overwritten.
   */
  public static void applyContext(
      ReportLayout context, 
      ReportSection ... sections) {
    for (ReportSection section: sections) {
      section.setContext(context);
    }
  }
  
  /**
   * Assigns the field directly without touching context, so it can follow applyContext to override
   * the timestamp that setContext set.
   */
  public static void applyDate(
      Date date, 
      ReportSection ... sections) {
    for (ReportSection section: sections) {
      section.date = date;
    }
  }

  
  protected Date date;
  
  /**
   * Every context change resets date to "now"; a date set earlier through applyDate is lost.
   */
  protected void setContext(
      ReportLayout value)
  {
    context = value;
    date = new Date();
  }

    
  
  // ##############################################################
  // ###### Render a complete document
  // ##############################################################
  
  /**
   * Default implementation does nothing.
   */
  void beginPdf(
      Document document, 
      PdfWriter writer,
      Course course,
      Person lecturer,
      String courseTitle
      ) {
  }


  /**
   * Default implementation does nothing, like beginPdf.
   */
  void beginDocx(
      WordprocessingMLPackage wmlp, 
      Course course,
      Person lecturer,
      String courseTitle
      ) {
    
  }

  
  abstract void renderPdf(
      Document document, 
      PdfWriter writer,
      Course course,
      Person lecturer,
      TeachingRole role,
      Language language,
      List<ResultFilter> participantFilter
      );

  
  abstract void renderDocx(
      WordprocessingMLPackage mlp, 
      Course course,
      Person lecturer,
      TeachingRole role,
      Language language,
      List<ResultFilter> participantFilter
      );

  
  abstract void createEntries(
      Course course,
      Person lecturer,
      TeachingRole role,
      Language lang,
      List<ResultFilter> entries
      );
  
  
  /**
   * start and end are passed through from the caller together with the progress reporter.
   */
  abstract void writePdf(
      Document document, 
      PdfWriter writer, 
      Language language,
      ProgressReporter2 rep, 
      int start, 
      int end);

  
  abstract void writeWord(
      WordprocessingMLPackage mlp, 
      Language language,
      ProgressReporter2 rep, 
      int start, 
      int end);

  
  // ##############################################################
  // ###### Render a single item
  // ##############################################################

  abstract void renderTitlePdf(
      Document document, 
      PdfContentByte pcb,
      PdfWriter writer, 
      QuestionItem2 row
  );

  abstract void renderTitleDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row
  );

  
  
  abstract void renderSubHeadingPdf(
      Document document, 
      PdfContentByte pcb, 
      PdfWriter writer, 
      QuestionItem2 row, 
      QuestionItem2 nextRow);

  
  abstract void renderSubHeadingDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row);

  
  abstract void renderExplanationPdf(
      Document document, 
      PdfContentByte pcb, 
      PdfWriter writer, 
      QuestionItem2 row);

  
  abstract void renderExplanationDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row);

  
  abstract void renderScaleHeadingPdf(
      Document document, 
      PdfContentByte pcb, 
      QuestionItem2 row);

  
  abstract void renderScaleHeadingDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row);

  
  abstract void renderImagePdf(
      Document document, 
      PdfContentByte pcb, 
      QuestionItem2 row);

  
  abstract void renderImageDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row);

  
  abstract void renderScaleFooterPdf(
      Document document, 
      PdfContentByte pcb, 
      QuestionItem2 row);

  
  abstract void renderScaleFooterDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row);


  abstract void renderPageBreakPdf(
      Document document, 
      PdfContentByte pcb
  );
  

  abstract void renderPageBreakDocx(
      WordprocessingMLPackage mlp
  );
  

  abstract boolean renderQuestionPdf(
      Document document, 
      PdfContentByte pcb, 
      PdfWriter writer, 
      QuestionItem2 row);

  
  /**
   * Only the DocX question renderer declares DataException2; renderItemDocx passes it on to its
   * caller.
   */
  abstract boolean renderQuestionDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 row) 
  throws DataException2;

  
  // ##############################################################
  // ###### Embedding and pagination of the part
  // ##############################################################

  /**
   * Default implementation: false.
   */
  public boolean isPaged(
  ) {
    return false;
  }


  // ##############################################################
  // ###### Embedding the part into a PDF or DocX file
  // ##############################################################

  /**
   * Ensure there are at least <code>necessarySpace</code> points 
   * remaining on the page. If not, insert a page break.
   */
  protected void ensureSpace(
      Document document, 
      PdfWriter writer, 
      float necessarySpace
      ) 
  {
    // getVerticalPosition(false) is the current y position, measured from the bottom of the page,
    // so subtracting the bottom margin gives the usable height left. For example, a position of
    // 120 with a margin of 36 leaves 84 points.
    float remain = writer.getVerticalPosition(false) - document.bottomMargin();
    logger.log(Level.FINE, "remain = " + remain + "; necessarySpace = " + necessarySpace);
    // Strictly less, so exactly enough space stays on the current page.
    if (remain < necessarySpace) {
      document.newPage();
    }
  }
  

  
  
  // ##############################################################
  // ###### Methods with default implementation
  // ##############################################################

  /**
   * Default implementation returns null.
   */
  public BufferedImage createImage(
      QuestionItem2 row, 
      Integer width
  ) {
    return null;
  }
  
  
  /**
   * Default implementation: throws exception.
   */
  public List<String> describeItem(
      QuestionItem2 row
  ) {
    // Subclasses that are asked to describe items must override this; the default always throws.
    throw new NotImplementedException("");
  }


  /** Same as {@link #createImage(QuestionItem2, Integer)}. */
  public BufferedImage renderImage(QuestionItem2 row, Integer width) {
    return createImage(row, width);
  }


  /** Same as {@link #describeItem(QuestionItem2)}. */
  public List<String> getComments(QuestionItem2 row) {
    return describeItem(row);
  }


  /** Same as {@link #beginPdf(Document, PdfWriter, Course, Person, String)}. */
  void prepareFirst(Document document, PdfWriter writer, Course course, Person lecturer, String courseTitle) {
    beginPdf(document, writer, course, lecturer, courseTitle);
  }


  /** Same as {@link #renderPdf(Document, PdfWriter, Course, Person, TeachingRole, Language, List)}. */
  void prepareFor(Document document, PdfWriter writer, Course course, Person lecturer, TeachingRole role,
      Language language, List<ResultFilter> participantFilter) {
    renderPdf(document, writer, course, lecturer, role, language, participantFilter);
  }


  /** Same as {@link #createEntries(Course, Person, TeachingRole, Language, List)}. */
  void prepareFor(Course course, Person lecturer, TeachingRole role, Language lang, List<ResultFilter> entries) {
    createEntries(course, lecturer, role, lang, entries);
  }


  /** Same as {@link #writePdf(Document, PdfWriter, Language, ProgressReporter2, int, int)}. */
  void renderTo(Document document, PdfWriter writer, Language language, ProgressReporter2 rep, int start, int end) {
    writePdf(document, writer, language, rep, start, end);
  }


  /**
   * Render an item on the PDF document, depending on its type.
   * 
   * @return the result of rendering a question row, otherwise null.
   */
  public Boolean renderItemPdf(
      Document document, 
      PdfContentByte pcb, 
      PdfWriter writer, 
      QuestionItem2 item, 
      QuestionItem2 next
      ) {
    // A null return means the row was not a question. Callers that unbox the Boolean must check
    // the type first.
    switch(item.getType()) {
      case EXPLANATION: renderExplanationPdf(document, pcb, writer, item); break;
      case IMAGE_FULL_WIDTH: renderImagePdf(document, pcb, item); break;
      // This row type intentionally produces no output in PDF results.
      case MANUAL_PAPER_DISTANCE: break;
      case MANUAL_PAPER_PAGE_BREAK: renderPageBreakPdf(document, pcb); break;
      case QUESTION: return renderQuestionPdf(document, pcb, writer, item);
      case SCALE_FOOTER: renderScaleFooterPdf(document, pcb, item); break;
      case SCALE_HEADING: renderScaleHeadingPdf(document, pcb, item); break;
      case SUB_HEADING: renderSubHeadingPdf(document, pcb, writer, item, next); break;
      case TITLE: renderTitlePdf(document, pcb, writer, item); break;
      // Selection rows are only logged, not rendered, and rendering continues. Any type not listed
      // here fails hard below.
      case TUTOR_SELECT:
      case DOZENT_SELECT:
      case ITERATING_DOZENT_SELECT:
        logger.log(Level.SEVERE, "not possible for results?"); 
        break;
      default: 
        throw new IllegalStateException("unknown type " + item.getType());
    }
    return null;
  }
  
  
  /**
   * Render an item on the DocX document, depending on its type.
   * 
   * @return the result of rendering a question row, otherwise null.
   * @throws DataException2 
   */
  public Boolean renderItemDocx(
      WordprocessingMLPackage mlp, 
      QuestionItem2 item
      ) 
  throws DataException2
  {
    // Must stay in step with renderItemPdf. The only difference is that the subheading gets no
    // look-ahead row here.
    switch(item.getType()) {
      case EXPLANATION: renderExplanationDocx(mlp, item); break;
      case IMAGE_FULL_WIDTH: renderImageDocx(mlp, item); break;
      case MANUAL_PAPER_DISTANCE: break;
      case MANUAL_PAPER_PAGE_BREAK: renderPageBreakDocx(mlp); break;
      case QUESTION: return renderQuestionDocx(mlp, item);
      case SCALE_FOOTER: renderScaleFooterDocx(mlp, item); break;
      case SCALE_HEADING: renderScaleHeadingDocx(mlp, item); break;
      case SUB_HEADING: renderSubHeadingDocx(mlp, item); break;
      case TITLE: renderTitleDocx(mlp, item); break;
      case TUTOR_SELECT:
      case DOZENT_SELECT:
      case ITERATING_DOZENT_SELECT:
        logger.log(Level.SEVERE, "not possible for results?"); 
        break;
      default: 
        throw new IllegalStateException("unknown type " + item.getType());
    }
    return null;
  }
  
  
  /**
   * Default implementation does nothing.
   */
  public void prepare(
      ComparisonCache comparison, 
      PersonRankingCache scope, 
      List<Course> scheins, 
      ActionTask actionTask, 
      int start, 
      int end
  ) {
  }
  
  
  /**
   * Create a summary for the given participant.
   */
  public abstract QuestionRule createSummary(
      @Nullable Course previous);
  
  
  /**
   * With indicators, the legend placeholder is expanded; without them, the "indicatorlegend"
   * marker is removed. Either way, the marker never reaches the output.
   */
  String localizeText(
      String text, 
      Language language, 
      @Nullable AbstractIndicatorTable indicators) 
  {
    String value;
    if (indicators != null) {
      value = indicators.replaceLegend(text, language, Stuff.getResultNumberFormat());
    }
    else {
      value = Stuff.replace(text, "indicatorlegend", "");
    }
    return value;
  }


  
  /**
   * Adds the legend text to the document; if it contains the graphical legend
   * marker, the part's image is inserted after the first line.
   */
  static void addLegend(
      WordprocessingMLPackage wmlp, 
      ChartRenderer part, 
      String graphicallegend, 
      ValueHolder localizedText, 
      boolean avoidPageBreak,
      Evaluation evaluation,
      Language language
      ) {
    // A null legend adds nothing at all, not even the image.
    if (graphicallegend == null) {
      return;
    }
    ReportStyles styles = ReportStyles.forDocument(wmlp);
    // Without the marker, the whole text is added in one call using localizedText.
    if (!Stuff.contains(graphicallegend, "graphicallegend")) {
      DocxUtils.addParagraph(wmlp.getMainDocumentPart(), graphicallegend, localizedText, styles, avoidPageBreak);
      return;
    }
    
    String[] lines = EvalMode.splitGraphicalLegend(graphicallegend, -1);
    boolean first = true;
    for(String line: lines) {
      // avoidPageBreak only applies to the first line, so the following lines can still break
      // across pages.
      DocxUtils.addParagraph(wmlp.getMainDocumentPart(), line, styles.standardStyle(), styles, first && avoidPageBreak);
      // The image goes only after the first line. Later lines never get an image, even when the
      // first renderToImage call returns null.
      if (first && part != null) {
        // show the image on this line
        BufferedImage image = part.renderToImage(evaluation, language);
        if (image != null) {
          JcEnumeration alignment = part.getAlignment(evaluation).toJcEnumeration();
          wmlp.getMainDocumentPart().getContent().add(DocxUtils.createImageParagraph(image, Math.round(image.getWidth() * 25.4 / part.dpi(evaluation)), wmlp, alignment));
        }
      }
      first = false;
    }
  }
}
