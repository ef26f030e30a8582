/*
 * Migration that rewrites stored questionnaire XML for multiple-choice questions whose frageatt
 * row has attid 'mc.transpose' with value 'udlr'. migrate collects those question ids, loads every
 * questionnaire whose xmlstring mentions one of them, and reports the affected veranstaltungen. It
 * then parses each questionnaire with McQuestionXmlHandler to get answer and position counts per
 * question, and builds an index table per question with
 * AnswerOrder2.UP_DOWN_LEFT_RIGHT.distribute. applyTranspositions rewrites the ACTIVE IDs of the
 * matching MCQUESTION elements through that table, and the result is written back with an UPDATE.
 * The maps keyed by question id are filled step by step, so each step relies on the one before it.
 */
package SourceFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fixes xml answer translations for transposed mc questions.
 */
public class FixMcTranspositions extends Migration {
  private static final Logger LOG = Logger.getLogger(FixMcTranspositions.class.getName());

  @Override
  public String getName() {
    return "fix_mc_transpositions";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2013, Calendar.JULY, 13, 11, 0).getTime();
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext)
          throws SQLException {
    // first check which questions have transposed answers //
    List<Integer> questions = new ArrayList<Integer>();
    // Only the exact value 'udlr' selects a question; questions with any other transpose value are
    // not touched.
    ResultSet rs =
            executeQuery3(con, dialect, "SELECT id FROM frageatt WHERE attid='mc.transpose' "
                    + "AND att='udlr'");
    while (rs.next()) {
      questions.add(rs.getInt(1));
    }

    // Without transposed questions there is nothing to report or rewrite, so the migration ends
    // before any query on questionnare.
    if (questions.isEmpty()) {
      return;
    }

    // Save the questionnaire id for each transposed answer //
    HashMap<Integer, List<Integer>> transposedQuestions = new HashMap<Integer, List<Integer>>();
    HashMap<Integer, String> questionnaires = new HashMap<Integer, String>();
    List<Integer> affectedQuestions = new ArrayList<Integer>();
    // remember veranstaltungen to print in warning below //
    Set<Integer> veranstaltungen = new HashSet<Integer>();
    for (Integer qId : questions) {
      // The two LIKE patterns match an ID of exactly qId or qId followed by '*', e.g. for 12 both
      // ID="12" and ID="12*", but not ID="123".
      rs =
              executeQuery3(con, dialect, "SELECT id, veranstaltungid, xmlstring FROM "
                      + "questionnare WHERE xmlstring LIKE '%MCQUESTION ID=\"" + qId
                      + "\"%' OR xmlstring LIKE '%MCQUESTION ID=\"" + qId + "*\"%'");
      // A questionnaire holding several transposed questions comes back once per question, so its
      // list gathers all of them while its xmlstring is stored only once.
      while (rs.next()) {
        Integer questionnareId = rs.getInt(1);
        veranstaltungen.add(rs.getInt(2));
        List<Integer> qs = transposedQuestions.get(questionnareId);
        if (qs == null) {
          qs = new ArrayList<Integer>();
          transposedQuestions.put(questionnareId, qs);
        }
        qs.add(qId);
        // The same id is added again for every questionnaire containing it; later loops then
        // compute its mapping repeatedly with the same counts.
        affectedQuestions.add(qId);
        if (!questionnaires.containsKey(questionnareId)) {
          questionnaires.put(questionnareId, rs.getString(3));
        }
      }
    }

    // Reached when no questionnaire references the transposed questions.
    if (transposedQuestions.isEmpty()) {
      return;
    }

    // Print info //
    List<String> vnames = new ArrayList<String>();
    // Report part one lists every affected veranstaltung as "name (ID n)"; ids without a
    // veranstaltung row are dropped silently.
    PreparedStatement ps = prepare(con, dialect, "SELECT name FROM veranstaltung WHERE id=?");
    for (int vid : veranstaltungen) {
      ps.setInt(1, vid);
      rs = ps.executeQuery();
      if (rs.next()) {
        vnames.add(rs.getString(1) + " (ID " + vid + ")");
      }
    }

    List<String> rnames = new ArrayList<String>();
    // Report part two lists only those veranstaltungen that have a rawdatavl row with
    // durationseconds=-1, in the same "name (ID n)" form.
    ps =
            prepare(con, dialect, "SELECT va.name FROM rawdatavl rd, veranstaltung va WHERE "
                    + "rd.durationseconds=-1 AND rd.veranstaltungid=? AND "
                    + "va.id=rd.veranstaltungid");
    for (int vid : veranstaltungen) {
      ps.setInt(1, vid);
      rs = ps.executeQuery();
      if (rs.next()) {
        rnames.add(rs.getString(1) + " (ID " + vid + ")");
      }
    }

    // Sorting makes the report independent of HashSet iteration order.
    Collections.sort(rnames);
    Collections.sort(vnames);

    StringBuilder sb = new StringBuilder();
    sb.append("MC-Fragen mit Antworttransposition gefunden in folgenden Wellen " + "mit gedruckten "
            + "Papierfragebögen:\n");
    sb.append(StringUtils.join(vnames, ","));
    if (!rnames.isEmpty()) {
      sb.append("\nErgebnisse vorhanden für folgende Wellen:\n");
      sb.append(StringUtils.join(rnames, ","));
    }
    sb.append("\nBitte diese Information kopieren und an Nordwind GmbH weitergeben.");
    // The report goes both to the log at SEVERE and to stderr; it changes nothing in the database.
    LOG.log(Level.SEVERE, sb.toString());
    System.err.println(sb.toString());

    // Figure out answer count //
    ParserConfigurationException ex = null;
    HashMap<Integer, Integer> answerPositionCounts = new HashMap<Integer, Integer>();
    HashMap<Integer, Integer> answerCounts = new HashMap<Integer, Integer>();
    for (Map.Entry<Integer, List<Integer>> e : transposedQuestions.entrySet()) {
      // figure out numbers of answers //
      McQuestionXmlHandler h = new McQuestionXmlHandler(e.getValue());
      try {
        // Parse failures become IllegalStateException and abort the migration; since all UPDATEs
        // run in the last loop, no questionnaire has been changed at that point.
        XmlParserFactory.createParser(false).parse(new InputSource(new StringReader(questionnaires
                .get(e.getKey()))), h);
      } catch (SAXException e1) {
        // should not happen
        throw new IllegalStateException(e1);
      } catch (IOException | ParserConfigurationException e1) {
        // should not happen
        throw new IllegalStateException(e1);
      }

      // When a question occurs in several questionnaires, the counts from the questionnaire
      // iterated last overwrite earlier ones.
      for (Integer q : e.getValue()) {
        answerPositionCounts.put(q, h.positionCount(q));
        answerCounts.put(q, h.answerCount(q));
      }
    }

    // Compute translations //
    // compute translation mapping for each question //
    HashMap<Integer, List<Integer>> transpositions = new HashMap<Integer, List<Integer>>();
    for (Integer qid : affectedQuestions) {
      List<Integer> ints = new ArrayList<Integer>();
      // The identity list has answerCount entries, e.g. 4 answers give [0,1,2,3]; a question
      // without a non-negative ACTIVE ID gets an empty list.
      for (int i = 0; i < answerCounts.get(qid); i++) {
        ints.add(i);
      }
      // The returned list serves as an old-to-new index table in remapActiveIds: ACTIVE ID i is
      // replaced by m.get(i).
      List<Integer> m =
              AnswerOrder2.UP_DOWN_LEFT_RIGHT.distribute(ints, answerPositionCounts.get(qid));
      transpositions.put(qid, m);
    }
    // now iterate over questionnares and generate new xml string //
    PreparedStatement qnUpdate =
            prepare(con, dialect, "UPDATE questionnare SET xmlstring=? WHERE id=?");
    // Each rewritten XML is also written to a temp file and its path logged; failing to write that
    // file is only logged, and the database update still runs.
    for (Map.Entry<Integer, String> x : questionnaires.entrySet()) {
      String newXml = applyTranspositions(affectedQuestions, transpositions, x.getValue());
      try {
        File f = TempFiles.createTempFile("xmlnew", "xml");
        FileWriter fw = new FileWriter(f);
        fw.write(newXml);
        fw.close();
        LOG.log(Level.INFO, "New XML in " + f.getAbsolutePath());
      } catch (IOException e) {
        LOG.log(Level.SEVERE, "", e);
      }
      qnUpdate.setString(1, newXml);
      qnUpdate.setInt(2, x.getKey());
      qnUpdate.executeUpdate();
    }
  }

  /**
   * Uses translations in transpositions to update the positions in mc questionnare xml.
   */
  private static String applyTranspositions(List<Integer> affectedQuestions,
          HashMap<Integer, List<Integer>> transpositions, String xmlstring) {
    // Any parse, I/O or transform error is logged and the method returns null instead of XML.
    try {
      // parse original doc //
      DocumentBuilder docBuilder = XmlBuilders.createBuilder(false);

      InputSource x = new InputSource();
      x.setCharacterStream(new StringReader(xmlstring));
      Document d = docBuilder.parse(x);

      NodeList mcQuestions = d.getElementsByTagName("MCQUESTION");
      for (int i = 0; i < mcQuestions.getLength(); i++) {
        Node q = mcQuestions.item(i);
        Node id_node = q.getAttributes().getNamedItem("ID");
        if (id_node == null) {
          continue;
        }
        String val = id_node.getNodeValue();
        // filter forced questions //
        String idstr = val.replaceAll("^([0-9]+).*", "$1");
        int id;
        try {
          id = Integer.parseInt(idstr);
        } catch (NumberFormatException e) {
          continue;
        }
        // affectedQuestions is a List, so this is a linear scan per MCQUESTION element.
        if (!affectedQuestions.contains(id)) {
          continue;
        }
        List<Integer> tmap = transpositions.get(id);
        // update active record attributes //
        remapActiveIds(q, tmap);
      }

      // Serialize Doc again //
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // No doctype output property is set on the transformer, so the doctype is captured here and
      // rebuilt by doctypeToString in front of the output.
      StringWriter writer = new StringWriter();
      DocumentType doctype = d.getDoctype();
      // The transformer's own declaration is omitted because a fixed UTF-8 declaration is
      // prepended below.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(d), new StreamResult(writer));
      String output = writer.getBuffer().toString();
      String a = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
      if (doctype != null) {
        a += doctypeToString(doctype);
      }
      return a + output;
    } catch (SAXException e) {
      LOG.log(Level.SEVERE, "", e);
    } catch (IOException e) {
      LOG.log(Level.SEVERE, "", e);
    } catch (TransformerException e) {
      LOG.log(Level.SEVERE, "", e);
    } catch (ParserConfigurationException e) {
      LOG.log(Level.SEVERE, "", e);
    }
    return null;
  }

  /**
   * Only direct ACTIVE children of q are visited; their ID is replaced via tmap, so ID "2" becomes
   * tmap.get(2). Missing, negative or non-numeric IDs stay as they are, and an ID at or past
   * tmap's size makes List.get throw IndexOutOfBoundsException.
   */
  private static void remapActiveIds(Node q, List<Integer> tmap) {
    NodeList activeIds = q.getChildNodes();
    for (int j = 0; j < activeIds.getLength(); j++) {
      Node n = activeIds.item(j);
      if (n.getNodeName().equals("ACTIVE")) {
        Node nid = n.getAttributes().getNamedItem("ID");
        if (nid == null) {
          continue;
        }
        String aval = nid.getNodeValue();
        try {
          int xpos = Integer.parseInt(aval);
          if (xpos < 0) {
            continue;
          }
          nid.setNodeValue(String.valueOf(tmap.get(xpos)));
        } catch (NumberFormatException e) {
          continue;
        }
      }
    }
  }

  /**
   * Produces "<!DOCTYPE name", a newline, then SYSTEM id if present, else PUBLIC id, then any
   * internal subset in brackets and '>'; with both ids only SYSTEM is written. Example: name q,
   * system q.dtd gives <!DOCTYPE q, newline, SYSTEM "q.dtd">.
   */
  private static String doctypeToString(DocumentType doctype) {
    String name = doctype.getName();
    StringBuilder result = new StringBuilder("<!DOCTYPE ").append(name).append('\n');
    String publicId;
    String systemId;
    if ((systemId = doctype.getSystemId()) != null) {
      result.append(" SYSTEM ").append('"').append(systemId).append('"');
    } else if ((publicId = doctype.getPublicId()) != null) {
      result.append(" PUBLIC ").append('"').append(publicId).append('"');
    }
    String is;
    if ((is = doctype.getInternalSubset()) != null) {
      result.append('[').append(is).append(']');
    }
    result.append('>');
    return result.toString();
  }
}
