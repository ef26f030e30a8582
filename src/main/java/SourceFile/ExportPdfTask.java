/*
 * Rewrites the answer store's XML with page numbers, option types and marker positions from the
 * edited document, then saves the XML, page count and PDF back to the store. While the XML is
 * built, each marker is rendered and checked: it must surround a checkbox mark, or a blank area
 * for ranking, numeric and wildcard questions. A failed check throws and stops the export before
 * anything is stored. Calibration sheets may then be regenerated, and the optional listener is
 * refreshed last.
 */
package SourceFile;

import com.sun.pdfview.PDFPage;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.DoubleRectangle;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class ExportPdfTask extends ActionTask {
  private static final Logger logger44 = Logger.getLogger(ExportPdfTask.class.getName());
  /**
   * Obtained once when the class loads and shared by all instances. It is used only to delete the
   * old calibration record.
   */
  private static Database connectionPool = Initializer.getDbmsConfig();
  private QuestionnaireDocument questionnaire;
  private Course source; 
  private Language language;
  private boolean calibrate;
  private Refreshable2 listener;
  /**
   * Holds the bounds of the answer item that annotateQuestion is processing. It is overwritten for
   * each item and read only within that method.
   */
  private DoubleRectangle currentBounds;
  
  private boolean skipSave;
  
  public ExportPdfTask(QuestionnaireDocument questionnaire, Course source2, Language language2, boolean calibrate, Refreshable2 listener, boolean skipSave) {
    this.questionnaire = questionnaire;
    this.source = source2;
    this.language = language2;
    this.calibrate = calibrate;
    this.listener = listener;
    this.skipSave = skipSave;
  }

  @Override
  @SneakyThrows
  public void execute() {
    // buildXml runs even when skipSave is set, so the marker checks can still abort the task. It
    // yields an empty string if parsing or serializing failed.
    final String xml = buildXml();
    if (skipSave) {
      return;
    }
    
    try {
      // Decides afterwards whether the evaluation sheet must be regenerated. Backup stores skip
      // that step.
      final boolean wasBackup = questionnaire.answerStore.getType() == QuestionnaireMode.TYPE_BACKUP;
      questionnaire.answerStore.setXml(xml);
      questionnaire.answerStore.setPageCount(questionnaire.pdfFile.getNumPages());
      questionnaire.answerStore.close();
      questionnaire.answerStore.storePdf(new File(questionnaire.filePath));
      questionnaire.answerStore.close();
      if (!wasBackup) {
        // we must update the evaluation sheet as well
        runCalibration(questionnaire.answerStore);
      }
    } catch (SQLException ex) {
      logger44.log(Level.SEVERE, "Could not change data", ex);
      throw new DetailedException("Konnte neues PDF nicht speichern", ex);
    }

    if (calibrate) {
      // Also rebuild calibration sheet!
      Course calibration;
      // The calibration course's record for this language is deleted in its own connection. A
      // failure is logged and handed to releaseConnection, and the sheet is still rebuilt.
      calibration = Course.loadFromDB2(questionnaire.answerStore.getCalibrationId());
      Integer oldId = calibration.getLanguageId(language);
      Connection conn = null;
      SQLException ex0 = null;
      try {
        conn = connectionPool.getConnection(getClass());
        AnswerDao.deleteById(conn, oldId);
        conn.commit();
      } catch (SQLException ex) {
        logger44.log(Level.SEVERE, "", ex);
        ex0 = ex;
      } finally {
        connectionPool.releaseConnection(conn, ex0);
      }
      CalibrationSheetGenerator calSheet = new CalibrationSheetGenerator();
      File tempFile;
      try {
        tempFile = TempFiles.createTempFile("cali", "pdf");
      } catch (IOException ex) {
        throw new DetailedException("Konnte neues PDF nicht speichern", ex);
      }
      calSheet.createEvaluationSheet(source, language, tempFile, calibration);
      // The marker set is sized by the number of distinct question texts collected by buildIndex.
      calSheet.updateMarkerSet(questionnaire.questionsByKey.values().size());
      calSheet.execute();
    }
    // The listener is optional and is notified only after every save and rebuild step has
    // finished.
    if (listener != null) {
      listener.refresh();
    }
  }

  /**
   * Builds a placeholder course named "calibration_eval_" plus the source ID, with a person and
   * category derived from the source's area and evaluation. A single-sided, coverless sheet for it
   * is written to a temporary file, using the given store as the questionnaire.
   */
  private void runCalibration(AnswerDao field) throws DetailedException {
    CalibrationSheetGenerator calibrator = new CalibrationSheetGenerator();
    final Area2 eType = source.getArea();
    final Evaluation ev = source.getEvaluation();
    Person p = MainWindow.createPerson(eType);
    Category c = MainWindow.createCategory(ev);
    Course dummyCourse = Course.create(ev, "", "calibration_eval_" + source.getIdChecked(), p, c, CourseType.NONE, 0, false, null, null);
    calibrator.setDuplexMode(DuplexAdjustment.NO_DUPLEX);
    // The sheet is written to a temporary file, as in the calibration branch of execute().
    File tempFile;
    try {
      tempFile = TempFiles.createTempFile("cali", "pdf");
    } catch (IOException ex) {
      throw new DetailedException("Konnte neues PDF nicht speichern", ex);
    }
    calibrator.setOutputMode(OutputMode.NORMAL);
    calibrator.setOutputPath(tempFile.getAbsolutePath());
    calibrator.setEncryptionSettings(new PdfEncryptionSettings(PrintOption.NONE));
    calibrator.setCourse(dummyCourse, null, language, null);
    calibrator.setQuestionnaire(field);
    calibrator.setCoverSkipped(true);
    calibrator.updateMarkerSet(questionnaire.questionsByKey.values().size());
    calibrator.execute();
  }


  /**
   * Parses the stored XML and visits only the root's direct element children. QUESTIONNAIRE gets
   * PAGE_COUNT and per-question annotations, ID gets clipBounds and BC128 gets bounds; any other
   * element is left as it is. IO, parser and transformer errors are logged and produce an empty
   * string, but DetailedException from the marker checks propagates.
   */
  private String buildXml() {
    String xml = "";
    try {
      DocumentBuilder builder = XmlBuilders.createBuilder(false);
      Document xmlDoc = builder.parse(new InputSource(new StringReader(questionnaire.answerStore.getXml())));
      Element doc = xmlDoc.getDocumentElement();

      NodeList nodes = doc.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
        Node container = nodes.item(i);
        if (container.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        
        switch (container.getNodeName()) {
        case "QUESTIONNAIRE":
          ((Element) container).setAttribute("PAGE_COUNT", String.valueOf(questionnaire.pdfFile.getNumPages()));
          annotateBlocks(container);
          break;
        case "ID":
          applyIdPosition(container);
          break;
          
        case "BC128":
          applyBarcodePosition(container);
          break;
        default:
          break;
        }
      }
      xml = CoverPageBase.serialize(xmlDoc);
    } catch (IOException | ParserConfigurationException | SAXException | TransformerException ex) {
      logger44.log(Level.SEVERE, "", ex);
    }
    return xml;
  }
  
  @SneakyThrows
  private void checkMarkPosition(AnswerItem ai, DoubleRectangle singleChoiceBounds, int pageNumber) {
    // A threshold of 0 disables rendering entirely. Every marker is then accepted unchecked.
    if (questionnaire.renderThreshold == 0) {
      // no rendering, assume the user did her or his job!
      return;
    }
    // Disabled items are skipped unless they are flagged special.
    if (!ai.isEnabled() && !ai.isSpecial()) {
      // no mark for disabled elements
      return;
    }
    PDFPage page = questionnaire.pdfFile.getPage(pageNumber);
    // Bounds count y from the page bottom in millimetres, while the detector expects y from the
    // top. For a 297 mm page with y = 250 and h = 5, the top offset is 297 - 250 - 5 = 42.
    final double pageHeight = UnitConverter.pointsToMm(page.getHeight());
    boolean hasMark = MarkDetector.hasCheckboxMark(page, singleChoiceBounds.x, pageHeight - singleChoiceBounds.y - singleChoiceBounds.getHeight(),
            singleChoiceBounds.getWidth(), singleChoiceBounds.getHeight(), questionnaire.renderThreshold);
    if  (!hasMark) {
      // The message carries the page number so the user can find the misplaced marker.
      throw new DetailedException(MessageFormat.format("Mindestens eine Markierung auf Seite {0} muss angepasst werden. Bitte positionieren Sie die Markierungen für " +
              "skalierte Fragen, MC-Fragen, Polaritätsprofile und sämtliche Verweigerungsantworten so, dass jede jeweils ein Ankreuzfeld auf Ihrem Fragebogen komplett und großzügig umschließt.", pageNumber));
    }
  
  }
  @SneakyThrows
  private void checkRangePosition(AnswerItem ai, DoubleRectangle rangeQuestionBounds, int pageNumber) {
    // Same rules as checkMarkPosition, but the area must contain no black pixels at all.
    if (questionnaire.renderThreshold == 0) {
      // no rendering, assume the user did her or his job!
      return;
    }
    if (!ai.isEnabled() && !ai.isSpecial()) {
      // no mark for disabled elements
      return;
    }
    PDFPage page = questionnaire.pdfFile.getPage(pageNumber);
    final double pageHeight = UnitConverter.pointsToMm(page.getHeight());
    // The y coordinate is flipped to a top-based offset exactly as in checkMarkPosition.
    boolean hasMark = MarkDetector.hasBlankArea(page, rangeQuestionBounds.x, pageHeight - rangeQuestionBounds.y - rangeQuestionBounds.getHeight(),
            rangeQuestionBounds.getWidth(), rangeQuestionBounds.getHeight(), questionnaire.renderThreshold);
    if  (!hasMark) {
      throw new DetailedException(MessageFormat.format("Mindestens eine Markierung auf Seite {0} muss angepasst werden. Bitte positionieren Sie die Markierungen für " +
              "Zahlenwert- und Rangordnungsfragen so, dass jede jeweils eine komplett weiße Fläche oder eine mit sehr kleinen Punkten unmrandete Fläche umschließt. " +
              "Markierungen für Verweigerungsantworten müssen jeweils ein Ankreuzfeld komplett und großzügig umschließen.", pageNumber));
    }
  
  }

  /**
   * Writes clipBounds into the first POSITION child with CUSTOM_VALUE true. Without a POSITION
   * child, nothing changes.
   */
  private void applyIdPosition(Node container) {
    
    NodeList fields = container.getChildNodes();
    for (int j = 0; j < fields.getLength(); j++) {
      Node cInfo = fields.item(j);
      if (cInfo.getNodeName().equals("POSITION")) {
        writePosition(cInfo, questionnaire.clipBounds, true);
        break;
      }
    }
  }
  /**
   * Same as applyIdPosition, but for the barcode element and using bounds instead of clipBounds.
   */
  private void applyBarcodePosition(Node barcode) {
    
    NodeList fields = barcode.getChildNodes();
    for (int j = 0; j < fields.getLength(); j++) {
      Node cInfo = fields.item(j);
      if (cInfo.getNodeName().equals("POSITION")) {
        writePosition(cInfo, questionnaire.bounds, true);
        break;
      }
    }
  }

  /**
   * Recurses into QUESTION_BLOCK elements, so blocks nested at any depth are reached. Every other
   * element child is treated as a question.
   */
  private void annotateBlocks(Node container) {
    NodeList nodes = container.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node qNode = nodes.item(i);
      if (qNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      if (qNode.getNodeName().equals("QUESTION_BLOCK")) {
        annotateBlocks(qNode);
      } else {
        annotateQuestion((Element) qNode);
      }
    }
  }
  
  private void annotateQuestion(Element question) {
    
    // The ID attribute must be numeric and present in pages. Otherwise parseInt or the page lookup
    // fails.
    final int questionId = Integer.parseInt(question.getAttribute("ID"));
    final int pageNumber = questionnaire.pages.get(questionId).getPosition();
    question.setAttribute("PAGE", String.valueOf(pageNumber));
    
    NodeList qInfo = question.getChildNodes();
    for (int i = 0; i < qInfo.getLength(); i++) {
      Node cNode = qInfo.item(i);
      if (cNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element choice = (Element) cNode;
      NodeList cChildren = cNode.getChildNodes();
      for (int j = 0; j < cChildren.getLength(); j++) {
        Node cInfo = cChildren.item(j);
        if (cInfo.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        Element cElement = (Element) cInfo;
        String nodeName = cElement.getNodeName();
        AnswerItem ai = null;
        int cId = 0;
        // CHECKBOX children are looked up as primary elements by the enclosing choice's ID. The
        // element gets OTYPE from the item's answer text and is flagged as custom.
        if (nodeName.equals("CHECKBOX")) {
          cId = Integer.parseInt(choice.getAttribute("ID"));
          ai = questionnaire.pages.get(questionId).getPrimaryElement(cId);
          OType oType = OType.fromString(ai.getValue().getText());
          assert oType != null;
          cElement.setAttribute("OTYPE", oType.toString());
          cElement.setAttribute("CUSTOM_VALUE", "true");
        } else if (nodeName.equals("TEXTFIELD")) {
          cId = Integer.parseInt(choice.getAttribute("ID"));
          ai = questionnaire.pages.get(questionId).getSecondaryElement(cId);
        }
        String qType = question.getTagName();
        if (ai != null) {
          currentBounds = ai.getBounds();
          if (currentBounds != null) {
            if (!(qType.equals("RANKINGQUESTION") || qType.equals("NUMQ") || qType.equals("WILDCARDQUESTION")) 
                    || cId == -99) {
              checkMarkPosition(ai, currentBounds, pageNumber);
            } else {
              checkRangePosition(ai, currentBounds, pageNumber);
            }
          }
          // Runs even when the bounds are null. In that case writePosition sets only CUSTOM_VALUE.
          writePosition(cElement, currentBounds, ai.hasBounds());
        }
      }
    }
  }

  /**
   * Descends through every child until it reaches POSITION elements. Text nodes have no children,
   * so the recursion ends there.
   */
  private void writePosition(Node position, DoubleRectangle singleChoiceBounds, boolean hasCustomValue) {
    if (position == null) {
      return;
    }
    String nodeName = position.getNodeName();
    if (nodeName.equals("POSITION")) {
      // Coordinates are written only when bounds exist and the value is custom. CUSTOM_VALUE is
      // written on every POSITION reached either way.
      if (singleChoiceBounds != null && hasCustomValue) {
        ((Element) position).setAttribute("W", String.valueOf(singleChoiceBounds.w));
        ((Element) position).setAttribute("H", String.valueOf(singleChoiceBounds.h));
        ((Element) position).setAttribute("Y", String.valueOf(singleChoiceBounds.y));
        ((Element) position).setAttribute("X", String.valueOf(singleChoiceBounds.x));
      }
      ((Element) position).setAttribute("CUSTOM_VALUE", String.valueOf(hasCustomValue));
    } else {
      NodeList cProps = position.getChildNodes();
      for (int k = 0; k < cProps.getLength(); k++) {
        Node elem = cProps.item(k);
        writePosition(elem, singleChoiceBounds, hasCustomValue);
      }
    }
  }

  @Override
  public String getName() {
    return "Speichere Daten";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.NONE;
  }
}
