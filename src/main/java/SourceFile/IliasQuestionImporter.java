/*
 * Imports questions from an ILIAS test export. execute extracts the first .*qti.*xml entry from
 * the zip, loads it as an XmlElement tree and walks the assessment, section and item elements,
 * turning each item into an ImportedQuestion. For each item, the presentation part supplies the
 * question text, an optional image and the answer labels, and the resprocessing part supplies the
 * points and the correct answers. Points are kept as integers in thousandths, and
 * settings.document is moved to an ExamCourse whose isMultipleOfInt accepts each item's points
 * where one can be found. Oddities are gathered per question title in notes, which the wizard
 * reads afterwards.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipException;

public class IliasQuestionImporter extends ActionTask
{
  private static final Logger logger = Logger.getLogger(IliasQuestionImporter.class.getName());

  private QtiImportData settings;

  /**
   * Filled by parseItem in document order and handed to settings.items at the end of execute.
   */
  private List<ImportedQuestion> questions = new LinkedList<ImportedQuestion>();

  /**
   * Maps a question title to its notes; it is cleared at the start of each execute, so it only
   * holds notes from the latest run.
   */
  private HashMap<String, List<String>> notes = new HashMap<String, List<String>>();

  public void setSettings(QtiImportData settings)
  {
    this.settings = settings;
  }

  @Override
  public void execute() throws DataException
  {
    try
    {
      // Each run starts from ExamCourse.ONE with empty lists, so a repeated execute keeps nothing
      // from an earlier file.
      settings.document = ExamCourse.ONE;
      questions.clear();
      notes.clear();
      fireProgress(3, "", "Lade ILIAS-Datei");
      File qtiFile = ZipUtil.extractFirstMatch(settings.file, ".*qti.*xml", "ilias", "xml");
      if (qtiFile == null)
        throw new DataException(
            "Konnte keinen ILIAS-Test finden in: " + settings.file.getName() + "\nBitte wählen Sie eine Datei, die einen aus ILIAS exportierten Test im QTI-Format enthält.");

      XmlElement root = new XmlElement();

      root.load(Files.newBufferedReader(qtiFile.toPath(), Charset.forName("UTF-8")));
      parseAssessment(root);
      settings.items = questions;
    } catch (ZipException e)
    {
      // A file that is not a valid zip gets the same message as a zip without a QTI entry.
      throw new DataException("Konnte keinen ILIAS-Test finden in: " + settings.file.getName()
          + "\nBitte wählen Sie eine Datei, die einen aus ILIAS exportierten Test im QTI-Format enthält.");
    } catch (IOException e)
    {
      throw new DataException(e);
    }
  }

  private void parseAssessment(XmlElement root) throws DataException
  {
    fireProgress(20, "", "Lese Aufgaben");
    // hasItem records item elements directly under the root; the error message uses it to tell a
    // question pool from a test. Items are parsed only when they are nested in assessment and
    // section.
    boolean hasAssessment = false, hasItem = false;
    Enumeration elements = root.getChildren();
    while (elements.hasMoreElements())
    {
      XmlElement assessment = (XmlElement) elements.nextElement();
      if ("assessment".equals(assessment.getTagName()))
      {
        hasAssessment = true;
        Enumeration sections = assessment.getChildren();
        while (sections.hasMoreElements())
        {
          XmlElement section = (XmlElement) sections.nextElement();
          if ("section".equals(section.getTagName()))
          {
            Enumeration items = section.getChildren();
            while (items.hasMoreElements())
            {
              XmlElement item = (XmlElement) items.nextElement();
              if ("item".equals(item.getTagName())) parseItem(item);
            }
          }
        }
      } else if ("item".equals(assessment.getTagName()))
      {
        hasItem = true;
      }
    }

    // An assessment with no sections or items still passes this check and yields an empty question
    // list.
    if (!hasAssessment)
    {
      String text = "Keinen ILIAS-Test gefunden. Der Datensatz ist kein Export eines ILIAS-Tests. Erstellen Sie in ILIAS zunächst einen Test, exportieren Sie diesen und laden Sie ihn hier neu ein.";
      if (hasItem)
        text = "Keinen ILIAS-Test gefunden, Datensatz ist ein ILIAS-Pool. Erstellen Sie in ILIAS zunächst einen ILIAS-Test, exportieren Sie diesen und laden Sie ihn hier neu ein.";
      throw new DataException(text);
    }
  }

  private void parseItem(XmlElement item) throws DataException
  {
    String title = null;
    List<String> answers;
    Integer points = null;
    File file = null;
    // answers keeps the ident of each response_label in order, and answerIndex maps each ident to
    // its text; the two are joined at the end, so the answer order follows the document.
    HashMap<String, String> answerIndex = new HashMap<String, String>();
    answers = new ArrayList<String>();
    List<String> correctAnswers = new ArrayList<String>();
    boolean isMultipleChoice = false;
    boolean pointsFromMaxValue = false;
    String id = item.getAttribute("ident");

    // The resprocessing branch relies on isMultipleChoice and answerIndex, which only the
    // presentation branch sets. So presentation must come before resprocessing among the item's
    // children; otherwise the item counts as single choice and the correct answers are looked up
    // in an empty map.
    for (Enumeration itemElem = item.getChildren(); itemElem.hasMoreElements();)
    {
      XmlElement elem = (XmlElement) itemElem.nextElement();
      String tagName = elem.getTagName().trim();
      if (Messages.equalsCollated(tagName, "presentation"))
      {
        for (Enumeration e1 = elem.getChildren(); e1.hasMoreElements();)
        {
          XmlElement elem2 = (XmlElement) e1.nextElement();
          if (Messages.equalsCollated(elem2.getTagName(), "flow"))
            for (Enumeration e2 = elem2.getChildren(); e2.hasMoreElements();)
            {
              XmlElement elem3 = (XmlElement) e2.nextElement();
              if (Messages.equalsCollated(elem3.getTagName(), "material"))
              {
                // Each material in the flow overwrites title and file, so the last one wins;
                // findImage returns null when that material has no matimage.
                title = getMaterialText(elem3);
                try
                {
                  file = findImage(elem3);
                } catch (IOException e)
                {
                  throw new DataException(e);
                }
              } else if (Messages.equalsCollated(elem3.getTagName(), "response_lid"))
              {
                // Any rcardinality value other than Single marks the item as multiple choice.
                isMultipleChoice = !Messages.equalsCollated("Single", elem3.getAttribute("rcardinality"));
                for (Enumeration e3 = elem3.getChildren(); e3.hasMoreElements();)
                {
                  XmlElement elem4 = (XmlElement) e3.nextElement();
                  if (Messages.equalsCollated(elem4.getTagName(), "render_choice"))
                    for (Enumeration e4 = elem4.getChildren(); e4.hasMoreElements();)
                    {
                      XmlElement elem5 = (XmlElement) e4.nextElement();
                      if (Messages.equalsCollated(elem5.getTagName(), "response_label"))
                      {
                        String index = elem5.getAttribute("ident");
                        answers.add(index);
                        for (Enumeration e5 = elem5.getChildren(); e5.hasMoreElements();)
                        {
                          XmlElement elem6 = (XmlElement) e5.nextElement();
                          if (Messages.equalsCollated(elem6.getTagName(), "material"))
                            answerIndex.put(index, getMaterialText(elem6));
                        }
                      }
                    }
                }
              }
            }
        }
      } else if (Messages.equalsCollated(tagName, "resprocessing"))
      {
        for (Enumeration e1 = elem.getChildren(); e1.hasMoreElements();)
        {
          XmlElement elem2 = (XmlElement) e1.nextElement();
          if (Messages.equalsCollated(elem2.getTagName(), "respcondition"))
          {
            String answerIdent = null;
            for (Enumeration e2 = elem2.getChildren(); e2.hasMoreElements();)
            {
              XmlElement elem3 = (XmlElement) e2.nextElement();
              if (Messages.equalsCollated(elem3.getTagName(), "conditionvar"))
              {
                for (Enumeration e3 = elem3.getChildren(); e3.hasMoreElements();)
                {
                  XmlElement elem4 = (XmlElement) e3.nextElement();
                  if (Messages.equalsCollated(elem4.getTagName(), "varequal"))
                  {
                  }
                  // the text of every child is taken, not only of varequal
                  answerIdent = elem4.getText();
                }
              } else if (Messages.equalsCollated(elem3.getTagName(), "setvar"))
              {
                String text = elem3.getText();
                Integer points2 = parsePoints(text);
                // Only positive setvar values mark a correct answer; parsePoints maps negative and
                // empty values to 0, so those are skipped.
                if (points2 > 0)
                {
                  if (!isMultipleChoice)
                  {
                    // Single choice keeps one point value. The first positive setvar sets it, a
                    // larger later value replaces it and a smaller one is ignored, and both cases
                    // add a note. For example, 2000 followed by 1000 keeps 2000 and notes that
                    // 1000 was ignored.
                    if (points != null && !points.equals(points2))
                    {
                      boolean useNew = points2 > points;
                      if (useNew)
                        points = points2;
                      StringBuilder buffer = new StringBuilder();
                      buffer.append("Die korrekte Antwort '");
                      buffer.append(answerIndex.get(answerIdent));
                      buffer.append("' hat eine abweichende Punktzahl (");
                      buffer.append(PointFormatter.formatPoints(points2));
                      buffer.append(" statt ");
                      buffer.append(PointFormatter.formatPoints(points));
                      buffer.append(").");
                      if (useNew)
                      {
                        buffer.append("<br>Sie ist die neue Punktzahl für diese Aufgabe.");
                      } else
                      {
                        buffer.append("<br>Sie wird ignoriert, die Punktzahl für diese Aufgabe bleibt bei ");
                        buffer.append(PointFormatter.formatPoints(points));
                        buffer.append(".");
                      }
                      addNote(title, buffer.toString());
                    } else
                    {
                      points = points2;
                    }
                  } else
                  {
                    // Multiple choice sums every positive value: 1000 and 500 give 1500, unless a
                    // maxvalue already set the points.
                    if (points == null) points = 0;
                    if (!pointsFromMaxValue) points += points2;
                  }
                  // The answer text, not its ident, is stored, so the summary later matches
                  // correct answers by text.
                  correctAnswers.add(answerIndex.get(answerIdent));
                }
              }
            }
          } else if (Messages.equalsCollated(elem2.getTagName(), "outcomes"))
          {
            for (Enumeration e2 = elem2.getChildren(); e2.hasMoreElements();)
            {
              XmlElement elem3 = (XmlElement) e2.nextElement();
              if (Messages.equalsCollated(elem3.getTagName(), "decvar"))
                if (elem3.getAttribute("maxvalue") != null)
                {
                  // A decvar maxvalue overrides whatever points were chosen or summed so far. In
                  // multiple choice it also stops later positive setvars from adding to the total.
                  points = parsePoints(elem3.getAttribute("maxvalue"));
                  pointsFromMaxValue = true;
                }
            }
          }
        }
      }
    }
    List<String> answerTexts = new ArrayList<String>();
    for (String index : answers)
      answerTexts.add(answerIndex.get(index));

    ImportedQuestion is = new ImportedQuestion();

    is.title = title;
    is.multipleChoice = isMultipleChoice;
    is.answers = answerTexts;
    is.correctAnswers = correctAnswers;
    // An item with no positive setvar and no maxvalue gets 100.
    if (points == null) points = 100;

    is.points = points;
    is.ident = id;
    is.file = file;

    // If the points don't fit the current ExamCourse, the first value from valuesFor(NORMAL) that
    // fits them and lists the current one among its compatible intervals is taken. If none is
    // found, the course stays as it is and a note says the points will be rounded.
    if (!settings.document.isMultipleOfInt(points))
    {
      ExamCourse[] values = ExamCourse.valuesFor(ParamMode2.NORMAL);
      for (ExamCourse interval : values)
      {
        if (interval.isMultipleOfInt(points) && interval.getCompatibleIntervals().contains(settings.document))
        {
          settings.document = interval;
          break;
        }
      }

      if (!settings.document.isMultipleOfInt(points))
      {
        String text = "Die Punktzahl  '" + PointFormatter.formatPoints(points)
            + " ist unvereinbar mit der Punktegenauigkeit der vorhergehenden Aufgaben ( " + settings.document + ").<br>Diese Punktzahl wird entsprechend gerundet.";
        addNote(title, text);
      }
    }
    questions.add(is);
  }

  // points are kept in thousandths
  private int parsePoints(String text)
  {
    // Null or empty text gives 0; otherwise the decimal is clamped at 0 and rounded to
    // thousandths, so "1.5" gives 1500 and "0.0004" gives 0.
    if (Stuff.isNullOrEmpty(text)) return 0;
    Double d = Double.parseDouble(text);
    if (d < 0) d = 0.0;
    return (int) Math.round(d * 1000);
  }

  private void addNote(String question, String note)
  {
    List<String> questionNotes = null;
    // Titles are the keys, so questions with equal titles, or with a null title, share one list of
    // notes.
    if (notes.containsKey(question))
    {
      questionNotes = notes.get(question);
    } else
    {
      questionNotes = new ArrayList<String>();
    }
    questionNotes.add(note);
    notes.put(question, questionNotes);
  }

  private File findImage(XmlElement fragElem) throws IOException
  {
    for (Enumeration e1 = fragElem.getChildren(); e1.hasMoreElements();)
    {
      XmlElement elem2 = (XmlElement) e1.nextElement();
      if (Messages.equalsCollated(elem2.getTagName(), "matimage"))
      {
        String fileName = elem2.getAttribute("uri");
        // The extension is the last four characters of the uri, for example ".png" from
        // "img/pic.png"; the whole uri is used as a regular expression after .* to find the entry.
        String extension = fileName.substring(fileName.length() - 4);
        return ZipUtil.extractFirstMatch(settings.file, ".*" + fileName, fileName, extension);
      }
    }
    return null;
  }

  private static String getMaterialText(XmlElement fragElem)
  {
    // Only the first mattext child is used; null means the material had none.
    for (Enumeration e1 = fragElem.getChildren(); e1.hasMoreElements();)
    {
      XmlElement elem2 = (XmlElement) e1.nextElement();
      if (Messages.equalsCollated(elem2.getTagName(), "mattext")) return convertMarkup(elem2.getText());
    }
    return null;
  }

  private static String convertMarkup(String text)
  {
    String result;
    // Only these exact tag spellings become [b] and [i] markers; any other markup is passed on
    // unchanged to HtmlUtils.stripTags.
    result = text.replaceAll("<strong>", "[b]");
    result = result.replaceAll("</strong>", "[/b]");
    result = result.replaceAll("<i>", "[i]");
    result = result.replaceAll("</i>", "[/i]");
    // superscript builds the replacement "[math]$1^$2[/math]" before replaceAll runs, so $1 and $2
    // act as group references: "x<sup>2</sup>" becomes "[math]x^2[/math]". The group (.*) is
    // greedy and reaches the last </sup> in the text.
    result = result.replaceAll("(\\w)<sup>(.*)</sup>", superscript("$1", "$2"));
    result = result.replaceAll("(\\w)<sub>(.*)</sub>", subscript("$1", "$2"));
    result = HtmlUtils.stripTags(result);
    return result;

  }

  private static String superscript(String base, String superscript)
  {
    return "[math]" + base + "^" + superscript + "[/math]";
  }

  private static String subscript(String base, String subscript)
  {
    return "[math]" + base + "_" + subscript + "[/math]";
  }

  @Override
  public String getName()
  {
    return "Fragen aus ILIAS importieren";
  }

  @Override
  public DuplexMode progressDialogLevel()
  {
    return DuplexMode.SINGLE;
  }

  /**
   * Returns the live map, not a copy, so the caller sees the notes of the latest execute.
   */
  public HashMap<String, List<String>> getNotes()
  {
    return notes;
  }

}
