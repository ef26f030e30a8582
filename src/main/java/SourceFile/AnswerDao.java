/*
 * Persists paper questionnaires as rows of the questionnare table: each instance holds one row's
 * fields in a QuestionnaireData, reads them in fillFromRow and writes them back through the UPDATE
 * built by getSaveStatement. Instances come from a static cache keyed by id, which every load
 * alias reaches through loadFromDB2. Getters call load() first, and setters call setModified2 only
 * when a value changes. The questionnaire XML is fetched only on demand, held strongly while
 * edited and softly once the entity is closed; the PDF goes to its own column and a file cache,
 * and print settings go to a per-language attribute store. Static helpers delete questionnaires
 * together with their dependent rows and rewrite stored XML when a multiple-choice question
 * switches between single and multiple selection.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("unused")
public class AnswerDao extends DbEntity {
  private static final Logger logger = Logger.getLogger(AnswerDao.class.getName());

  /**
   * Orders strings by their integer value, with unparsable strings mapped to Integer.MAX_VALUE so
   * they sort after numbers. For example "3" against "12" gives 3 - 12 = -9, and "7" against "x"
   * gives a negative result; two unparsable strings compare as equal.
   */
  public static final Comparator<String> numericOrder = (o1, o2) -> {
    int i1;
    try {
      i1 = Integer.parseInt(o1);
    } catch (NumberFormatException e) {
      i1 = Integer.MAX_VALUE;
    }
    int i2;
    try {
      i2 = Integer.parseInt(o2);
    } catch (NumberFormatException e) {
      i2 = Integer.MAX_VALUE;
    }
    //noinspection SubtractionInCompareTo
    return i1 - i2;
  };

  /**
   * Shared database access used by every query here except the ones that run on a caller's
   * connection.
   */
  static final Database database = Initializer.getDbmsConfig();
  /**
   * Set only by fromXml; it lets load() succeed without touching the database.
   */
  private boolean ready;
  /**
   * The row's field values, replaced wholesale by fromXml.
   */
  QuestionnaireData data = new QuestionnaireData();
  /**
   * Print settings stored in the questionnaireatt table, keyed by attribute id and, where needed,
   * by language.
   */
  private TranslationStore<AnswerDao> attributes = new TranslationStore<>(this, "questionnaireatt");
  /**
   * The single-element list handed out by getPrimaryChildren, built once so each call returns the
   * same list.
   */
  private List<? extends LoadableEntity<AnswerDao, ?>> attributeList = Collections.singletonList(this.attributes);
  /**
   * Inserts a new row from QuestionnaireData and yields its id; the cache is also built from it.
   */
  private static RecordInserter<AnswerDao, QuestionnaireData> idExtractor = new QuestionnaireInserter();
  private static KeyedEntityStore<Integer, AnswerDao> cache = CacheFactory.create(idExtractor);
  /**
   * PDF file cache keyed by questionnaire id: getPdf reads from it and storePdf fills it after a
   * successful upload.
   */
  private static FileContentCache<Integer> pdfStore = new QuestionnairePdfQuery();

  /**
   * Inserts the row and then looks the new id up in the cache, so the caller holds the same
   * instance that later loadFromDB2 calls return.
   */
  public static AnswerDao fromData(QuestionnaireData data) {
    return loadFromDB2(idExtractor.insert(data));
  }

  /**
   * Returns the first stored non-empty XML, or null when there is none. Text that does not start
   * with "<?" counts as encoded and is decoded, the same rule getXml applies.
   */
  public static String loadAnyXml() {
    try (AbstractQuery statement = database.prepare(Initializer.getDbmsSettings().adaptSql("SELECT xmlstring FROM " +
                                                                               "questionnare WHERE xmlstring!=''"))) {
      final ResultSetWrapper resultSet = statement.executeQuery();
      if (resultSet.next()) {
        final String clob = resultSet.getString(1);
        return clob.startsWith("<?") ? clob : Stuff.decode(clob);
      } else {
        return null;
      }
    }
  }

  /**
   * Adds a Code 128 barcode position to the XML, but only in QuestorPro mode and only for a course
   * whose participant type is groupable or a known subtype. The vertical layout swaps the
   * horizontal values, so horizontal gives X=1.6 Y=0.4 W=3.5 H=0.8 and vertical gives X=0.4 Y=1.6
   * W=0.8 H=3.5. On a parse or transform error the XML stays unchanged and the error is logged.
   */
  public void applyBarcodePosition(Course course) {
    if (Initializer.isQuestorPro() == false) {
      return;
    }
    if (course == null) {
      return;
    }
    final ParticipantType participantType = course.getEvaluation().getParticipantType();
    if (participantType.isGroupable() || participantType.isKnownSubtype()) {

      // Loads before the attribute read in isBarcodeHorizontal and before getXml.
      load();
      final float x;
      final float y;
      final float w;
      final float h;
      // position and size of the Code 128 barcode, depending on its orientation
      if (isBarcodeHorizontal()) {
        x = 1.6F;
        y = 0.4F;
        w = 3.5F;
        h = 0.8F;
      } else {
        x = 0.4F;
        y = 1.6F;
        w = 0.8F;
        h = 3.5F;
      }

      try {
        final boolean resolveEntities = false;
        final DocumentBuilder builder = XmlBuilders.createBuilder(resolveEntities);
        // The XML is parsed with entity resolution turned off; a BC128 element is appended to the
        // root and the document is serialized back.
        final Document document = builder.parse(new InputSource(new StringReader(getXml())));
        final Element position = document.createElement("POSITION");
        position.setAttribute("X", String.valueOf(x));
        position.setAttribute("Y", String.valueOf(y));
        position.setAttribute("W", String.valueOf(w));
        position.setAttribute("H", String.valueOf(h));
        final Element barcodeElement = document.createElement("BC128");
        barcodeElement.appendChild(position);
        document.getDocumentElement().appendChild(barcodeElement);
        final StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        // Setting data.xml directly makes the next save use the UPDATE form that includes
        // xmlstring. The isClosed call afterwards moves the text into the soft reference if the
        // base entity already counts as closed.
        data.xml = writer.toString();
        setModified2();
        isClosed();

      } catch (ParserConfigurationException | TransformerException | IOException | SAXException e) {
        logger.log(Level.SEVERE, "", e);
        return;
      }
    }

  }

  /**
   * Looks in dir for an XML named after the PDF without its last extension, so "scan.01.pdf" leads
   * to "scan.01.xml". Returns null if that file is missing or cannot be read.
   */
  public static String readXmlFor(File pdf, File dir) {
    final String xmlName = pdf.getName().replaceFirst("\\.[^.]+$", "");
    File xml = new File(dir, xmlName + ".xml");
    if (!xml.exists()) {
      return null;
    }
    try {
      return Stuff.readFile(xml);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * SAX-parses input into handler with entity resolution off, and wraps each failure in an
   * ImportException with the same message. For a SAXException, the exception it wraps becomes the
   * cause rather than the SAXException itself.
   */
  public static void parseXml(InputSource input, DefaultHandler handler) throws ImportException {
    try {
      final boolean resolveEntities = false;
      final SAXParser parser = XmlParserFactory.createParser(resolveEntities);
      parser.parse(input, handler);
    } catch (ParserConfigurationException e) {
      logger.log(Level.SEVERE, "pce", e);
      throw new ImportException(Messages.getString("reco.er.could.not.open.file"), e);
    } catch (SAXException e) {
      logger.log(Level.SEVERE, "SaxEx", e);
      logger.log(Level.SEVERE, "Inner", e.getException());
      throw new ImportException(Messages.getString("reco.er.could.not.open.file"), e.getException());
    } catch (IOException e) {
      logger.log(Level.SEVERE, "ioex", e);
      throw new ImportException(Messages.getString("reco.er.could.not.open.file"), e);
    }
  }


  /**
   * Counts the rows whose type is not the calibration code, or returns 0 if the query returns no
   * row.
   */
  public static int countNonCalibration() {
    try (AbstractQuery statement = database.prepare("SELECT COUNT(" + "id) FROM questionnare WHERE " +
                                                "type != " +
                                                QuestionnaireMode.TYPE_CALIBRATION.getCode())) {
      final ResultSetWrapper resultSet = statement.executeQuery();
      if (resultSet.next()) {
        return resultSet.getInt(1);
      }
      return 0;
    }
  }

  public static int countAll() {
    // The inserter's "table" is the id sequence; the questionnaires are the rows of their table.
    return Initializer.getDbmsSettings().countRows("questionnare");
  }

  /**
   * Calibration sheets do not count here, so a table that holds only calibration rows reports
   * false.
   */
  public static boolean anyExist() {
    return countNonCalibration() > 0;
  }

  /**
   * Package-private; instances are created through the cache or through fromXml.
   */
  AnswerDao() {
  }

  /**
   * Returns the id without calling load(), so save, getXml and getKey can use it without starting
   * a load.
   */
  public Integer peekId() {
    return data.id;
  }


  /**
   * Once the base entity reports closed, a strongly held XML moves into a soft reference. The
   * memory can then be reclaimed, and getXml falls back to the database if it has been. The swap
   * happens under the instance lock.
   */
  @Override
  public boolean isClosed() {
    if (!super.isClosed()) {
      return false;
    }

    // once closed, the XML is only kept softly referenced
    synchronized (this) {
      if (data.xml != null) {
        data.cachedText = new SoftReference<>(data.xml);
        data.xml = null;
      }
    }

    return true;
  }

  /**
   * Stamps a new lastModified and builds the UPDATE. xmlstring is included only while data.xml is
   * held, that is after setXml or applyBarcodePosition and before isClosed releases it, so a save
   * never writes a null XML. With XML, veranstaltungid is parameter 2 and id is parameter 10;
   * without it they are 1 and 9.
   */
  @Override
  protected AbstractQuery getSaveStatement() {
    data.lastModified = database.now();
    final AbstractQuery statement;
    // only update if loaded
    int i;
    if (data.xml != null) {
      statement = database.prepare("UPDATE questionnare SET xmlstring=?" + ",veranstaltungid=?,participantid=?,type=?,genericid=?,calibrationid=?,printdate=?," + "pagecount=?,lastmodified=? WHERE id=?");
      String clob = data.xml;
      // The XML is encoded only when an application is initialized and its special mode is on;
      // readers decode any text that does not start with "<?".
      if (Application.getInitializedApplication() != null) {
        if (Application.isSpecialModeActive()) {
          clob = Stuff.encode(clob);
        }
      }
      statement.setString(1, clob);
      i = 2;
    } else {
      statement = database.prepare("UPDATE questionnare SET veranstaltungid=?,participantid=?," + "type=?,genericid=?,calibrationid=?," + "printdate=?,pagecount=?,lastmodified=? WHERE id=?");
      i = 1;
    }


    statement.setIntParam(i++, data.course.getId());
    // No participant is stored as 0, which fillFromRow maps back to null.
    if (data.participant == null) {
      statement.setIntParam(i++, 0);
    } else {
      statement.setIntParam(i++, data.participant.getId());
    }
    statement.setIntParam(i++, data.type.getCode());
    // No generic survey is stored as SQL NULL, which fillFromRow detects with getObject.
    if (data.genericSurvey == null) {
      statement.setNull(i++, Types.INTEGER); // null
    } else {
      statement.setIntParam(i++, data.genericSurvey.getId());
    }
    statement.setNullableInt(i++, data.calibrationId);
    if (data.printDate == null) {
      statement.setNull(i++, Types.TIMESTAMP); // null
    } else {
      statement.setTimestamp(i++, new Timestamp(data.printDate));
    }
    statement.setIntParam(i++, data.pageCount);
    statement.setTimestamp(i++, data.lastModified);
    // The id always binds to the last placeholder, the WHERE clause.
    statement.setIntParam(i, peekId());
    return statement;
  }

  /**
   * Copies the row's columns into data. The XML is not read here: both references are cleared so
   * the next getXml fetches fresh text. A calibrationid of 0 or less becomes null, and a NULL
   * pagecount or printdate leaves the previous value in place. lang is read here but is not
   * written by getSaveStatement.
   */
  @Override
  protected void fillFromRow(ResultSetWrapper resultSet) {
    data.course = Course.loadById(resultSet.getInt("veranstaltungid"));
    final int participantId = resultSet.getInt("participantid");
    if (participantId == 0) {
      data.participant = null;
    } else {
      // Related course and participant entities are loaded right away for each row.
      data.participant = Participant.loadFromDB2(participantId);
    }
    data.xml = null;//loaded on demand
    data.cachedText = null;
    data.type = QuestionnaireMode.fromCode(resultSet.getInt("type"));
    data.language = Language.getLanguage(resultSet.getString("lang"));
    if (resultSet.getInt("calibrationid") > 0) {
      data.calibrationId = resultSet.getInt("calibrationid");
    } else {
      data.calibrationId = null;
    }
    if (resultSet.getObject("genericid") != null) {
      data.genericSurvey = Course.loadById(resultSet.getInt("genericid"));
    } else {
      data.genericSurvey = null;
    }
    if (resultSet.getObject("pagecount") != null) {
      data.pageCount = resultSet.getInt("pagecount");
    }
    if (resultSet.getObject("printdate") != null) {
      data.printDate = resultSet.getTimestamp("printdate").getTime();
    }
    data.lastModified = resultSet.getTimestamp("lastmodified");
  }

  /**
   * Clearing the id makes getId return null, which is how exists() detects a missing row.
   */
  @Override
  public void onNotFound() {
    data.id = null;
  }

  @Override
  protected String getTableName() {
    return "questionnare";
  }

  /**
   * Every load alias below delegates here, so all of them share the cached instance for an id.
   */
  public static AnswerDao loadFromDB2(Integer id) {
    return cache.find(id);
  }

  /**
   * Same as {@link #loadFromDB2(Integer)}.
   */
  public static AnswerDao loadFromDB(Integer id) {
    return loadFromDB2(id);
  }

  /**
   * Same as {@link #loadFromDB2(Integer)}.
   */
  public static AnswerDao loadById(int id) {
    return loadFromDB2(id);
  }

  /**
   * Same as {@link #loadFromDB2(Integer)}.
   */
  public static AnswerDao loadFromDatabase(Integer id) {
    return loadFromDB2(id);
  }

  /**
   * Loads first; returns null when the row was not found.
   */
  public Integer getId() {
    load();
    return data.id;
  }

  /**
   * Same as {@link #getId()}.
   */
  public Integer getCount2() {
    return getId();
  }

  /**
   * Same as {@link #getId()}: the number of the questionnaire being read.
   */
  public Integer getCurrentIndex() {
    return getId();
  }

  /**
   * The course this questionnaire was printed for; a calibration sheet's course is what the
   * questionnaires printed with it refer to by their calibration id.
   */
  public Course getRecord() {
    return getCourse();
  }

  /**
   * The number that the data matrix codes of this questionnaire's pages carry: its id.
   */
  public int getPlace() {
    return getId();
  }

  /**
   * The number printed on this questionnaire's pages, its id; it sets the width of the page
   * footer's number column.
   */
  public int getHighestNumber() {
    final Integer id = getId();
    return id == null ? getMaxId() : id;
  }

  /**
   * The folder of the project the questionnaire's course belongs to, or null without a course.
   */
  public Area2 getFolder() {
    final Course course = getCourse();
    return course == null ? null : course.getEvaluation().getFolder();
  }

  public QuestionnaireMode getType() {
    load();
    return data.type;
  }

  @Nullable
  public Course getCourse() {
    load();
    return data.course;
  }

  public Course getGenericCourse() {
    load();
    return data.genericSurvey;
  }

  public int getPageCount() {
    load();
    return data.pageCount;
  }

  public Long getPrintDate() {
    load();
    return data.printDate;
  }

  /**
   * Marks the entity modified only when the count actually changes, so setting the same value does
   * not cause a save.
   */
  public void setPageCount(int pageCount) {
    load();
    if (data.pageCount != pageCount) {
      data.pageCount = pageCount;
      setModified2();
    }
  }

  /**
   * d must not be null because its time is read; the comparison is in milliseconds against the
   * stored value.
   */
  public void setPrintDate(Date d) {
    load();
    if (!Objects.equals(data.printDate, d.getTime())) {
      data.printDate = d.getTime();
      setModified2();
    }
  }


  public Participant getParticipant() {
    load();
    return data.participant;
  }

  /**
   * Looks for the XML in three places in order: the strongly held text, the soft cache, then the
   * database. Text from the database is decoded unless it starts with "<?" and is cached only
   * softly, so reading it does not make the next save write xmlstring. Returns null if the row is
   * gone.
   */
  public String getXml() {
    load();
    if (data.xml != null) {
      return data.xml;
    }
    if (data.cachedText != null) {
      final String cached = data.cachedText.get();
      if (cached != null) {
        return cached;
      }
    }
    try (final AbstractQuery statement = database.prepare("SELECT xmlstring FROM questionnare WHERE " +
                                                      "id=?")) {
      statement.setIntParam(1, peekId());
      final ResultSetWrapper resultSet = statement.executeQuery();
      if (resultSet.next()) {
        String xml = resultSet.getString("xmlstring");
        if (!xml.startsWith("<?")) {
          xml = Stuff.decode(xml);
        }
        data.cachedText = new SoftReference<>(xml);
        return xml;
      } else {
        return null;
      }
    }
  }

  /**
   * Holds the new text strongly and drops the soft cache so that getXml returns the new text.
   * Marking the entity modified makes the next save include xmlstring.
   */
  public void setXml(String xml) {
    load();
    data.xml = xml;
    data.cachedText = null;
    setModified2();
  }

  /**
   * Same as {@link #setType(QuestionnaireMode)}.
   */
  public void setMode(QuestionnaireMode mode) {
    setType(mode);
  }

  public void setType(QuestionnaireMode type) {
    load();
    if (data.type != type) {
      data.type = type;
      setModified2();
    }
  }

  public Language getLanguage() {
    load();
    return data.language;
  }

  /**
   * Objects.equals lets a null id be set or cleared without a null check.
   */
  public void setCalibrationId(Integer calibrationId) {
    load();
    if (!Objects.equals(data.calibrationId, calibrationId)) {
      data.calibrationId = calibrationId;
      setModified2();
    }
  }

  public Integer getCalibrationId() {
    load();
    return data.calibrationId;
  }

  /**
   * Ids of 0 or less return false without a cache lookup.
   */
  public static boolean hasPdf(int questionnaireId) {
    return questionnaireId > 0 && loadFromDB2(questionnaireId).getPdf() != null;
  }

  /**
   * Ids of 0 or less are rejected up front; other ids rely on onNotFound having cleared the id of
   * a missing row.
   */
  public static boolean exists(int id) {
    if (id <= 0) {
      return false;
    }
    final AnswerDao questionnaire = loadFromDB2(id);
    return questionnaire.getId() != null;
  }

  /**
   * Without an id it logs (with a stack trace at FINE, as a plain warning otherwise) and returns
   * null. Otherwise it asks the PDF cache for the file, passing the row's lastModified along with
   * the id.
   */
  public File getPdf() {
    load();
    if (peekId() == null) {
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, "attempt to get value of null", new Exception());
      } else {
        logger.log(Level.WARNING, "attempt to get value of null");
      }
      return null;
    }
    return pdfStore.getFile(peekId(), data.lastModified);
  }

  /**
   * Same as {@link #getPdf()}.
   */
  public File getPdfFile() {
    return getPdf();
  }

  /**
   * The stored PDF file of this questionnaire, as {@link #getPdf()}.
   */
  public File getSourceFile() {
    return getPdf();
  }

  /**
   * Stores the given file as this questionnaire's PDF, as {@link #storePdf(File)}.
   */
  public void setFile(File pdfFile) throws SQLException {
    storePdf(pdfFile);
  }

  /**
   * With copyName, copies the stored PDF there and returns the copy, or null if copying fails;
   * without it, returns the cached file itself.
   */
  public static File exportPdf(int id, String copyName) {
    final AnswerDao pq = loadFromDB2(id);
    final File result = pq.getPdf();
    if (copyName != null) {
      try {
        final File targetFile = new File(copyName);
        Stuff.copyFile(result, targetFile);
        return targetFile;
      } catch (IOException e) {
        logger.log(Level.SEVERE, "while copying pdf", e);
        return null;
      }
    }
    return result;
  }


  /**
   * Stamps a new lastModified and streams the file into the pdf column, with its length narrowed
   * to int. Success means exactly one row was updated; only then is the entity marked modified and
   * the file put into the PDF cache. A missing file becomes an SQLException. The statement closes
   * first, then the finally block closes the stream.
   */
  public boolean storePdf(File pdfFile) throws SQLException {
    load();
    data.lastModified = database.now();
    FileInputStream input = null;
    try (final AbstractQuery statement = database.prepare("UPDATE" +
                                                      " questionnare SET pdf=?,lastmodified=? WHERE id=?")) {
      try {
        input = new FileInputStream(pdfFile);
        statement.setBinaryStream(1, input, (int)pdfFile.length());
      } catch (FileNotFoundException ex) {
        throw new SQLException(Messages.getString("paperquestionnaire" + ".er.file.not.found.while.saving") +
                                   ex.getMessage());
      }
      statement.setTimestamp(2, data.lastModified);
      statement.setIntParam(3, data.id);
      if (statement.executeUpdate() == 1) {
        setModified2();
        pdfStore.putFile(peekId(), pdfFile, "application/pdf");
        return true;
      } else {
        return false;
      }
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          logger.log(Level.SEVERE, "Could not close stream", e);
        }
      }
    }
  }

  /**
   * Collects the evaluation ids of the current database, the project and its reference evaluation,
   * plus the root's two ids in Unizensus mode; duplicates collapse in the set. Returns a map from
   * questionnaire id to page count for every questionnaire whose course belongs to one of those
   * evaluations.
   */
  public static Map<Integer, Integer> getPageCounts() {
    final Set<Integer> ids = new HashSet<>();
    ids.add(Application.getDatabase().getId());
    ids.add(Application.getProject().getEvaluationId());
    ids.add(Application.getProject().getReferenceEvaluationId());
    if (Initializer.isUnizensus()) {
      ids.add(Area2.getRoot().getEvaluationId());
      ids.add(Area2.getRoot().getReferenceEvaluationId());
    }

    final Map<Integer, Integer> result = new HashMap<>();
    if (ids.isEmpty()) {
      return result;
    }
    try (final AbstractQuery statement = database.prepare("SELECT q.id, q.pagecount FROM " + "questionnare q, veranstaltung v, evaluation e WHERE q.veranstaltungid=v.id AND " + "v.evalid=e.id AND " + "e.id" +
                                                      " IN (" + DbEntity.joinIds(ids) + ")")) {
      final ResultSetWrapper resultSet = statement.executeQuery();
      while (resultSet.next()) {
        result.put(resultSet.getInt(1), resultSet.getInt(2));
      }
      return result;
    }
  }

  /**
   * Runs on the caller's connection and does not commit. Attributes are deleted first, while their
   * questionnaire rows still exist for the subquery to find. Then the questionnaires, the parked
   * entries and the survey events of type QUESTIONNAIRE_PRINTED are deleted for every course of
   * the evaluation.
   */
  public static void deleteForEvaluation(Connection connection, Evaluation evaluation) throws SQLException {
    connection.createStatement().executeUpdate("DELETE FROM questionnaireatt WHERE id IN (SELECT id FROM " + "questionnare WHERE" + " veranstaltungid IN (SELECT id FROM veranstaltung WHERE " + "evalid" +
                                                   "=" + evaluation.getId() + "))");
    connection.createStatement().executeUpdate("DELETE FROM questionnare WHERE" + " veranstaltungid IN (SELECT id FROM " + "veranstaltung" +
                                                   " WHERE evalid=" + evaluation.getId() + ")");
    connection.createStatement().executeUpdate("DELETE FROM participantsurveyparked WHERE surveyid IN (SELECT " + "id " + "FROM " + "veranstaltung" +
                                                   " WHERE " + "evalid=" + evaluation.getId() + ")");
    connection.createStatement().executeUpdate("DELETE FROM participantsurveyevent WHERE surveyid IN (SELECT id " + "FROM " + "veranstaltung" +
                                                   " WHERE " + "evalid=" + evaluation.getId() + ") " + "AND eventtype=" +
                                                   ProcessFlag.QUESTIONNAIRE_PRINTED.getDbId());
  }

  /**
   * Deletes the questionnaire with its dependent rows, then every questionnaire-printed event of
   * the survey.
   */
  public static void deleteWithSurveyEvents(Connection connection, Integer questionnaireId, Integer surveyId) throws SQLException {
    AnswerDao.deleteById(connection, questionnaireId);

    try (PreparedStatement statement = connection.prepareStatement("DELETE FROM participantsurveyevent WHERE surveyid =? " + "AND eventtype=?")) {
      statement.setInt(1, surveyId);
      statement.setInt(2, ProcessFlag.QUESTIONNAIRE_PRINTED.getDbId());
      statement.executeUpdate();
    }
  }

  /**
   * A null or 0 id does nothing. Stamp fields and attributes are deleted first. The calibration id
   * is read before the row goes, and parked entries with the row's language or '--' are removed if
   * that feature is allowed. Then the row is deleted. If no remaining questionnaire refers to the
   * calibration id, the questionnaires filed under the course with that id are deleted too,
   * together with their attributes.
   */
  public static void deleteById(Connection connection, Integer questionnaireId) throws SQLException {
    if (questionnaireId == null || questionnaireId == 0) {
      return;
    }
    try (PreparedStatement statement = connection.prepareStatement("DELETE FROM questionnairestampfield WHERE " +
                                                                       "questionnaireid=?")) {
      statement.setInt(1, questionnaireId);
      statement.executeUpdate();
    }
    try (PreparedStatement statement = connection.prepareStatement("DELETE FROM questionnaireatt WHERE id=?")) {
      statement.setInt(1, questionnaireId);
      statement.executeUpdate();
    }
    Integer calibrationId = null;
    try (PreparedStatement statement = connection.prepareStatement("SELECT calibrationid FROM questionnare WHERE " +
                                                                       "id=?")) {
      statement.setInt(1, questionnaireId);
      try (ResultSet resultSet = statement.executeQuery()) {
        if (resultSet.next()) {
          calibrationId = resultSet.getInt(1);
        }
      }
    }
    if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
      try (PreparedStatement statement = connection.prepareStatement("SELECT veranstaltungid, lang FROM " +
                                                                         "questionnare WHERE id=?")) {
        statement.setInt(1, questionnaireId);
        try (ResultSet resultSet = statement.executeQuery()) {
          if (resultSet.next()) {
            try (PreparedStatement statement1 = connection.prepareStatement("DELETE FROM participantsurveyparked " + "WHERE surveyid=? AND (lang=? OR lang='--')")) {
              statement1.setInt(1, resultSet.getInt(1));
              statement1.setString(2, resultSet.getString(2));
              statement1.executeUpdate();
            }
          }
        }
      }
    }

    try (PreparedStatement statement = connection.prepareStatement("DELETE FROM questionnare WHERE id=?")) {
      statement.setInt(1, questionnaireId);
      statement.executeUpdate();
    }
    // For example, deleting a questionnaire with calibration id 5 also removes the rows with
    // veranstaltungid 5 once no other row has calibrationid 5.
    if (calibrationId != null) {
      final boolean found;
      try (PreparedStatement statement = connection.prepareStatement("SELECT id FROM questionnare WHERE " +
                                                                         "calibrationid=?")) {
        statement.setInt(1, calibrationId);
        try (ResultSet resultSet = statement.executeQuery()) {
          found = resultSet.next();
        }
      }

      if (!found) {
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM questionnaireatt WHERE id " +
                                                                           "IN (SELECT id FROM questionnare WHERE " + "veranstaltungid=?)")) {
          statement.setInt(1, calibrationId);
          statement.executeUpdate();
        }
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM questionnare WHERE " + "veranstaltungid=?")) {
          statement.setInt(1, calibrationId);
          statement.executeUpdate();
        }
      }
    }
  }

  /**
   * Builds a detached entity from XML alone, with id -1 and the default language. ready makes
   * load() succeed without the database, and the instance is not placed in the cache.
   */
  public static AnswerDao fromXml(String xml) {
    final AnswerDao answerDao = new AnswerDao();
    final QuestionnaireData data = new QuestionnaireData();
    data.xml = xml;
    data.id = -1;
    data.language = Language.getDefaultLanguage();
    answerDao.data = data;
    answerDao.ready = true;
    return answerDao;
  }


  /**
   * Detached instances from fromXml skip the database entirely.
   */
  @Override
  public boolean load() {
    return ready || super.load();
  }

  /**
   * Empties the cache, so the next loadFromDB2 for any id returns a newly built instance.
   */
  public static void clearCache() {
    cache.clear();
  }


  /**
   * Runs on the caller's connection without committing; ids without a row are skipped. Each XML
   * goes through a QuestionIdRewriter for the two question ids, and a row is written back only if
   * the callback reports it enabled. Cached instances are not refreshed here.
   */
  public static void updateXmlByIds(Connection connection,
                                    List<Integer> questionnaireIds,
                                    int questionIdToReplace,
                                    int newId) throws SQLException {

    try (final PreparedStatement loadStatement =
             connection.prepareStatement("SELECT xmlstring FROM questionnare WHERE id=?");
         final PreparedStatement saveStatement =
             connection.prepareStatement("UPDATE questionnare SET xmlstring=?,lastmodified=? WHERE id=?")) {

      // One timestamp taken from the database is used for every row updated in this call.
      final Timestamp modifiedTimestamp = database.currentTimestamp(connection);

      for (final Integer questionnaireId : questionnaireIds) {
        loadStatement.setInt(1, questionnaireId);
        try (final ResultSet resultSet = loadStatement.executeQuery()) {
          if (!resultSet.next()) {
            continue;
          }
          final String oldXml = resultSet.getString(1);

          // changes some questions, rewrites ids etc.
          final QuestionIdRewriter callback = new QuestionIdRewriter(questionIdToReplace, newId);
          final String transformedXml = XmlRewriter.transformXml(oldXml, callback);

          if (!callback.isEnabled()) {
            continue;
          }

          saveStatement.setString(1, transformedXml);
          saveStatement.setTimestamp(2, modifiedTimestamp);
          saveStatement.setInt(3, questionnaireId);
          saveStatement.executeUpdate();
        }
      }
    }
  }


  public void setHeaderText(Language language, String text) {
    putAttribute(PrintSetting.HEADER_TEXT, language, text);
  }

  /**
   * Stored without a language as "true" or "false".
   */
  public void setBarcodeHorizontal(boolean value) {
    putAttributeNoLang(PrintSetting.BARCODE128_HORIZONTAL, String.valueOf(value));
  }

  /**
   * Unset means horizontal; Boolean.valueOf reads any text other than "true" (case ignored) as
   * false.
   */
  public boolean isBarcodeHorizontal() {
    final String value = getAttributeNoLang(PrintSetting.BARCODE128_HORIZONTAL);
    if (value == null) {
      return true; //default
    }
    return Boolean.valueOf(value);
  }

  /**
   * Stored as "left:top:right:bottom:page", for example "10.0:20.5:30.0:40.0:2";
   * getPseudonymQrPosition splits it back in the same order.
   */
  public void setPseudonymQrPosition(PageRegion pos) {
    final String value = pos.left + ":" + pos.top + ":" + pos.right + ":" + pos.bottom + ":" + pos.page;
    putAttributeNoLang(PrintSetting.PSEUDONYM_QRCODE_POSITION, value);
  }

  public PageRegion getPseudonymQrPosition() {
    final String value = getAttributeNoLang(PrintSetting.PSEUDONYM_QRCODE_POSITION);
    if (value == null) {
      return null;
    }
    final PageRegion p = new PageRegion();
    final String[] t = value.split(":");
    p.left = Float.parseFloat(t[0]);
    p.top = Float.parseFloat(t[1]);
    p.right = Float.parseFloat(t[2]);
    p.bottom = Float.parseFloat(t[3]);
    p.page = Integer.parseInt(t[4]);
    return p;
  }

  public String getHeaderText(Language language) {
    return getAttribute(PrintSetting.HEADER_TEXT, language);
  }

  /**
   * Stored as "fsize:linesize", for example "9:3": getHeaderFontSize takes the part before the
   * first colon (9) and getHeaderLineSize the part after the last colon (3).
   */
  public void setHeaderFontSize(int fsize, int linesize) {
    final String value = fsize + ":" + linesize;
    putAttributeNoLang(PrintSetting.HEADER_FONT_SIZE, value);
  }

  /**
   * Reads true when no header size has been stored, which is when both getters fall back to their
   * defaults.
   */
  public boolean usesDefaultHeaderFont() {
    return getAttributeNoLang(PrintSetting.HEADER_FONT_SIZE) == null;
  }

  /**
   * An unset or unparsable value falls back to the default string of the header and footer font
   * size setting.
   */
  public int getHeaderFontSize() {
    final String value = getAttributeNoLang(PrintSetting.HEADER_FONT_SIZE);
    if (value == null) {
      return Integer.parseInt(PaperQuestionnaireSettings.headerFooterFontSizeSetting.getDefaultString());
    }
    try {
      return Integer.parseInt(value.replaceFirst(":.*$", ""));
    } catch (NumberFormatException e) {
    }
    return Integer.parseInt(PaperQuestionnaireSettings.headerFooterFontSizeSetting.getDefaultString());
  }

  /**
   * An unset or unparsable value falls back to the default string of the header lines setting.
   */
  public int getHeaderLineSize() {
    final String value = getAttributeNoLang(PrintSetting.HEADER_FONT_SIZE);
    if (value == null) {
      return Integer.parseInt(PaperQuestionnaireSettings.headerLinesSetting.getDefaultString());
    }
    try {
      return Integer.parseInt(value.replaceFirst("^.*:", ""));
    } catch (NumberFormatException e) {
    }
    return Integer.parseInt(PaperQuestionnaireSettings.headerLinesSetting.getDefaultString());
  }


  /**
   * Writes a one-entry map, so only the given language's value is set.
   */
  private void putAttribute(PrintSetting attr, Language language, String value) {
    attributes.setValues(attr.getAttId(), Collections.singletonMap(language, value));
  }

  private void putAttributeNoLang(PrintSetting attr, String value) {
    attributes.setCanonicalValue(attr.getAttId(), value);
  }

  /**
   * Loads the attribute store before reading the per-language value.
   */
  private String getAttribute(PrintSetting attr, Language language) {
    attributes.load();
    return attributes.getValue(attr.getAttId(), language);
  }

  private String getAttributeNoLang(PrintSetting attr) {
    return attributes.getCanonicalValue(attr.getAttId());
  }

  /**
   * MAX over an empty table is NULL, which this method reports as 0.
   */
  public static int getMaxId() {
    try (AbstractQuery statement = database.prepare("SELECT MAX(id) FROM questionnare")) {
      final ResultSetWrapper resultSet = statement.executeQuery();
      if (resultSet.next()) {
        final Integer value = resultSet.getNullableInt(1);
        if (value != null) {
          return value;
        }
      }
      return 0;
    }
  }

  @Override
  protected List<? extends LoadableEntity<AnswerDao, ?>> getPrimaryChildren() {
    return attributeList;
  }

  /**
   * Toggles selection mode for all given multiple-choice questions based on the first one: if it
   * currently allows multiple selection, all become single selection, and vice versa. Every
   * question is checked before any database work, and a non-MC question throws
   * IllegalArgumentException. An SQLException is logged and passed to releaseConnection, not
   * rethrown.
   */
  public static void changeSelectionMode(List<Frage> questions, ProgressReporter2 progressListener) {
    if (questions.isEmpty()) {
      // no questions so nothing to do
      return;
    }

    for (Frage question : questions) {
      if (!question.isMcChoice()) {
        throw new IllegalArgumentException("Frage ist keine MC-Frage");
      }
    }

    final Frage firstQuestion = questions.get(0);

    final String typeRead;
    if (firstQuestion.getQuestionBlock().isBattery()) {
      typeRead = "Fragenbatterie";
    } else {
      typeRead = "Multiple-Choice-Frage";
    }
    // newSetting true means the questions become multi-select; minval and the target QuestionType
    // both follow from it.
    final boolean newSetting = !firstQuestion.hasMultiSelect();
    final long minval = (Frage.toLong(newSetting));
    final QuestionType newType =
        newSetting ? QuestionType.MULTI_SEL_QUESTION : QuestionType.SINGLE_SEL_QUESTION;
    final List<Integer> ids = new ArrayList<>();
    for (final Frage frage : questions) {
      ids.add(frage.getRecordId());
    }

    Database database = Initializer.getDbmsConfig();
    Connection connection = null;
    SQLException exception = null;
    try {
      connection = database.getConnection(AnswerDao.class);
      final Set<Integer> changedQuestionnaires = new HashSet<>();
      int idx = 0;
      for (final Integer id : ids) {
        // Progress is reported once per question, before that question's update.
        if (progressListener != null) {
          progressListener.fireProgress(idx++, ids.size(), "Ankreuzmodus für " +
              typeRead + " ändern",
              "ändere " + typeRead);
        }
        changedQuestionnaires.addAll(updateMcQuestion(connection, id, newType, minval));
      }
      // Commits once for all questions, before cache eviction and reload, so reloaded entities
      // read the committed XML.
      connection.commit();
      for (final Integer id : ids) {
        // remove from cache
        Frage.loadFromDB2(id).discardFromCache();
      }
      for (final Integer id : changedQuestionnaires) {
        loadFromDB2(id).reload();
      }
    } catch (SQLException e) {
      logger.log(Level.SEVERE, "While changing mc question selection mode", e);
      exception = e;
    } finally {
      database.releaseConnection(connection, exception);
    }
  }

  /**
   * Finds questionnaires whose XML contains MCQUESTION ID with the question id and zero to three
   * asterisks, so id 42 matches "42", "42*", "42**" and "42***". Each matched XML is rewritten and
   * saved, skipping any that cannot be rewritten, and then frage.minval is set. Returns all
   * matched ids, skipped ones included, so the caller reloads them.
   */
  @NotNull
  private static Set<Integer> updateMcQuestion(Connection connection, Integer questionId, QuestionType newType,
                                               long minval) throws SQLException {
    final HashMap<Integer, String> needXmlUpdate = new HashMap<>();
    try (final ResultSet resultSet = connection.createStatement().executeQuery(
        "SELECT id, xmlstring FROM questionnare WHERE xmlstring LIKE '" + "%" + "MCQUESTION ID=\"" + questionId
            + "\"" +
            "%' " + "OR xmlstring LIKE '" + "%" + "MCQUESTION ID=\"" + questionId + "*\"%' " + "OR xmlstring LIKE "
            + "'" +
            "%" + "MCQUESTION ID=\"" + questionId + "**\"" + "%' OR xmlstring LIKE '" + "%" + "MCQUESTION ID=\"" +
            questionId + "***\"" + "%'")) {
      while (resultSet.next()) {
        final int id = resultSet.getInt(1);
        if (!needXmlUpdate.containsKey(id)) {
          needXmlUpdate.put(id, resultSet.getString(2));
        }
      }
    }
    if (!needXmlUpdate.isEmpty()) {
      try (final PreparedStatement statement = connection.prepareStatement("UPDATE questionnare SET " +
                                                                               "xmlstring=? WHERE " + "id=?")) {
        for (final Map.Entry<Integer, String> entry : needXmlUpdate.entrySet()) {
          final String oldXml = entry.getValue();
          final String newXml = rewriteEvaluationXml(oldXml, questionId, newType);
          if (newXml == null) {
            logger.log(Level.SEVERE, "Could not calculate new XML for id " + entry.getKey());
            continue;
          }
          if (logger.isLoggable(Level.FINE)) {
            try {
              final File temp = TempFiles.createTempFile("xmlnew", "xml");
              try (final FileWriter fw = new FileWriter(temp)) {
                fw.write(newXml);
              }
              logger.log(Level.FINE, "New XML for id " + entry.getKey() + " in " + temp.getAbsolutePath());
            } catch (IOException e) {
              logger.log(Level.SEVERE, "", e);
            }
          }
          statement.setString(1, newXml);
          statement.setInt(2, entry.getKey());
          statement.executeUpdate();
        }
      }
    }
    try (PreparedStatement statement = connection.prepareStatement("UPDATE frage SET minval=? WHERE id=?")) {
      statement.setLong(1, minval);
      statement.setInt(2, questionId);
      statement.executeUpdate();
    }
    return needXmlUpdate.keySet();
  }

  /**
   * Works only on an EVALUATION root and returns null otherwise or when it has no QUESTIONNAIRE
   * child. A VERSION that is missing or not numeric counts as 1. Only the first QUESTIONNAIRE is
   * rewritten. The first ten characters of the new serialization are searched for in the old text,
   * and anything before them there is prepended, so that leading text survives.
   */
  private static String rewriteEvaluationXml(String oldXml, int questionId, QuestionType newType) {
    final XmlElement ee = new XmlElement();
    ee.parse(oldXml);
    if (ee.getName().equals("EVALUATION")) {
      int xmlVersion = 1;
      final String versionText = ee.getAttribute("VERSION");
      if (versionText != null) {
        try {
          xmlVersion = Integer.parseInt(versionText);
        } catch (NumberFormatException e) {
          xmlVersion = 1;
        }
      }
      for (final Enumeration<?> nodeEnum = ee.enumerateChildren(); nodeEnum.hasMoreElements(); ) {
        final XmlElement questionnaire = (XmlElement)nodeEnum.nextElement();
        if (questionnaire.getName().equals("QUESTIONNAIRE")) {
          rewriteQuestionnaire(xmlVersion, questionnaire, questionId, newType);
          final String newXml = ee.toString();
          final String questionnareStart = newXml.substring(0, "EVALUATION".length());
          final int idx = oldXml.indexOf(questionnareStart);
          if (idx > 0) {
            return oldXml.substring(0, idx) + newXml;
          }
          return newXml;
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * Recurses into QUESTION_BLOCK children. Version 1 encodes the mode in asterisk suffixes: to
   * multi, "42" becomes "42**" and "42***" becomes "42*"; to single, "42*" becomes "42***" and
   * "42**" becomes "42". Later versions set TYPE on the element whose numeric ID matches instead.
   * After the first rewrite, the break ends the scan of the current element's children.
   */
  private static void rewriteQuestionnaire(int xmlVersion, XmlElement questionnaire, int questionId,
                                           QuestionType newType) {
    for (final Enumeration<?> nodeEnum = questionnaire.enumerateChildren(); nodeEnum.hasMoreElements(); ) {
      final XmlElement questionOrBlock = (XmlElement)nodeEnum.nextElement();
      final String nodeName = questionOrBlock.getName();
      if (nodeName.equals("QUESTION_BLOCK")) {
        // for now we rewrite all blocks, even the irrelevant ones
        rewriteQuestionnaire(xmlVersion, questionOrBlock, questionId, newType);
      }
      if (nodeName.equals("MCQUESTION")) {
        final String idValue = questionOrBlock.getAttribute("ID");
        if (xmlVersion == 1) {
          final String rewrite;
          if (idValue.equals(questionId + "*")) {
            if (newType == QuestionType.SINGLE_SEL_QUESTION) {
              rewrite = "%d***";
            } else {
              rewrite = null;
            }
          } else if (idValue.equals(questionId + "**")) {
            if (newType == QuestionType.SINGLE_SEL_QUESTION) {
              rewrite = "%d";
            } else {
              rewrite = null;
            }
          } else if (idValue.equals(questionId + "***")) {
            if (newType == QuestionType.MULTI_SEL_QUESTION) {
              rewrite = "%d*";
            } else {
              rewrite = null;
            }
          } else if (idValue.equals(String.valueOf(questionId))) {
            if (newType == QuestionType.MULTI_SEL_QUESTION) {
              rewrite = "%d**";
            } else {
              rewrite = null;
            }
          } else {
            rewrite = null;
          }
          if (rewrite != null) {
            questionOrBlock.setAttribute("ID", (Serializable)String.format(rewrite, questionId));
            break;
          }
        } else {
          // new XML, use TYPE instead of the old ID endings
          if (Integer.parseInt(idValue) == questionId) {
            questionOrBlock.setAttribute("TYPE", (Serializable)newType.toString());
            break;
          }
        }
      }
    }
  }

  /**
   * Uses peekId so that reading the cache key never starts a load.
   */
  @Override
  public Integer getKey() {
    return peekId();
  }
}
