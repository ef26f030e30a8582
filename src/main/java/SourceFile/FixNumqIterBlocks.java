/*
 * Rewrites paper questionnaire XML so that each MCQUESTION ID of a qualifying question in a block
 * tree under a targetlayer=1 block gets a lecturer suffix, e.g. ID="12" becomes ID="12+7". It runs
 * only when the PARALLELE_VERANSTALTUNGEN feature is allowed. It collects the block tree
 * recursively, selects type-2 questions with a value range under 20, finds questionnaires
 * mentioning them and gathers each course's lecturers. After logging a report of affected courses,
 * it renumbers each questionnaire's XML through a DOM round trip, saves a temp copy and updates
 * the row.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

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
 * Bei Zahlenwertfragen auf Papierfragebögen in Blöcken unterhalb von {@code targetlayer=1} wird statt, z.B.,
 * {@code ID="1"} nun {@code ID="1+Dozent"} verwendet, dabei ist {@code Dozent} die numerische
 * ID eines Lehrenden der Veranstaltung. In der DB erscheint letzteres (dann) als, z.B., {@code "1+3", "1+5"}.
 */
public class FixNumqIterBlocks extends Migration
{
    public static final Logger LOGGER = Logger.getLogger(FixNumqIterBlocks.class.getName());
    
    @Override
    public String getName()
    {
        return "fix_numq_iter_blocks";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2014, Calendar.MAY, 21, 18, 0).getTime();
    }

    @Override
    public String getDisplayName()
    {
        return "Zahlenwertfragen korrigieren";
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context)
    {
        try
        {
            if (!Initializer.isFeatureAllowedFor(connection, Feature.PARALLELE_VERANSTALTUNGEN))
                // feature not active, no change needed
                return;
            
            // get all parents with targetlayer=1
            final PreparedStatement psRecBlockById = prepare(connection, dialect, "SELECT id FROM questionblock WHERE parentid=?");
            // These root blocks seed the recursive walk; they are themselves included in the
            // result.
            ResultSet rs = executeQuery3(connection, dialect, "SELECT id FROM questionblock WHERE targetlayer=1");
            Set<Integer> parentBlockIds = new HashSet<>();
            while (rs.next())
                parentBlockIds.add(rs.getInt(1));
            
            final Set<Integer> blockIds = new HashSet<>();
            // Afterwards blockIds holds the roots plus every descendant block.
            collectChildBlocks(parentBlockIds, blockIds, psRecBlockById);
            
            if (blockIds.isEmpty())
                // no questionblocks, no affected questions
                return;
            
            // One placeholder per block, e.g. three blocks give "IN (?,?,?)".
            StringBuilder askQbQuestions = new StringBuilder(
                    "SELECT id FROM frage WHERE typ=2 AND (maxval-minval)<20 AND questionblockid IN (");
            for (Integer i : blockIds)
                askQbQuestions.append("?,");
            // The empty check above guarantees at least one "?," was appended, so the last
            // character is a comma to be replaced.
            askQbQuestions.setCharAt(askQbQuestions.length() - 1, ')');
            final PreparedStatement psAskQbQuestions = prepare(connection, dialect, askQbQuestions.toString());
            
            // JDBC parameter indices start at 1.
            int count = 1;
            for (Integer i : blockIds)
                psAskQbQuestions.setInt(count++, i);
            
            // prepare context data
            final Set<Integer> questionIds;
            try (ResultSet rsQuestions = psAskQbQuestions.executeQuery())
            {
                questionIds = new HashSet<>();
                while (rsQuestions.next())
                    questionIds.add(rsQuestions.getInt(1));
            }
            
            final Map<Integer, List<Integer>> questionsByQuestionnaire = new HashMap<>();
            // key=qnrId; value=xmlStr
            final Map<Integer, String> qnrXmls = new HashMap<>();
            final List<Integer> affectedQuestionIds = new ArrayList<>();
            final Set<Integer> vaIds = new HashSet<>();
            final Map<Integer, Integer> vaByQnr = new HashMap<>();
            // Each question id is spliced into a LIKE pattern; the closing quote keeps id 12 from
            // matching 123.
            for (Integer i : questionIds)
            {
                rs = executeQuery3(connection, dialect, "SELECT id, veranstaltungid, xmlstring FROM questionnare WHERE xmlstring LIKE '%MCQUESTION ID=\""
                        + i + "\"%'");
                while (rs.next())
                {
                    final int nrId = rs.getInt(1);
                    final int vaId = rs.getInt(2);
                    vaIds.add(vaId);
                    // A question found in several questionnaires is added to affectedQuestionIds
                    // once per match, so that list may contain duplicates; it is only used for
                    // membership tests.
                    questionsByQuestionnaire.computeIfAbsent(nrId, (k) -> new ArrayList<>()).add(i);
                    affectedQuestionIds.add(i);
                    // Only the first row seen for a questionnaire stores its XML and course; later
                    // matches for other questions reuse it.
                    if (!qnrXmls.containsKey(nrId))
                    {
                        qnrXmls.put(nrId, rs.getString(3));
                        vaByQnr.put(nrId, vaId);
                    }
                }
            }
            
            if (questionsByQuestionnaire.isEmpty())
                // no affected questions
                return;
            
            final List<String> allVasNames = new ArrayList<>();
            final Map<Integer, List<Integer>> vasDozents = new HashMap<>();
            final PreparedStatement psVaData = prepare(connection, dialect, "SELECT name, dozentid FROM veranstaltung WHERE id=?");
            // Each course's lecturer list starts with veranstaltung.dozentid. Lecturers from
            // istdozent are appended in place order below, and this order decides which suffix
            // each MCQUESTION occurrence receives.
            for (Integer i : vaIds)
            {
                psVaData.setInt(1, i);
                try (ResultSet rs3 = psVaData.executeQuery())
                {
                    // A course referenced by a questionnaire but missing from veranstaltung aborts
                    // the migration.
                    if (!rs3.next()) throw new IllegalStateException("Could not find data for va " + i);
                    allVasNames.add(rs3.getString(1) + " (ID " + i + ")");
                    List<Integer> dozents = new ArrayList<>(3);
                    dozents.add(rs3.getInt(2));
                    vasDozents.put(i, dozents);
                }
            }
            final List<String> vasMultiDozentsNames = new ArrayList<>();
            final PreparedStatement psDozentVaData = prepare(connection, dialect, "SELECT va.name FROM rawdatavl rd,"
                    + " veranstaltung va WHERE rd.durationseconds=-1 AND rd.veranstaltungid=? AND va.id=rd.veranstaltungid");
            final PreparedStatement psVaDozentData = prepare(connection, dialect, "SELECT personid FROM istdozent "
                    + "WHERE veranstaltungid=? ORDER BY place");
            for (Integer i : vaIds)
            {
                psVaDozentData.setInt(1, i);
                List<Integer> dozents = vasDozents.get(i);
                try (ResultSet rs3 = psVaDozentData.executeQuery())
                {
                    while (rs3.next())
                        dozents.add(rs3.getInt(1));
                }
                
                // Courses with several lecturers are reported only when result rows with
                // durationseconds=-1 exist; the first row is enough to get the name.
                if (dozents.size() > 1)
                {
                    psDozentVaData.setInt(1, i);
                    try (ResultSet rs3 = psDozentVaData.executeQuery())
                    {
                        if (rs3.next())
                            vasMultiDozentsNames.add(rs3.getString(1) + " (ID " + i + ")");
                    }
                }
            }
            // Both name lists are sorted so the report is stable and readable.
            Collections.sort(vasMultiDozentsNames);
            Collections.sort(allVasNames);
            StringBuilder sb = new StringBuilder();
            sb.append("Betroffene Veranstaltungen mit gedruckten Papierfragebögen:\n\n");
            sb.append(StringUtils.join(allVasNames, ","));
            if (!vasMultiDozentsNames.isEmpty())
            {
                sb.append("\n\nMehrere Lehrende und Ergebnisse vorhanden für folgende Veranstaltungen:\n\n");
                sb.append(StringUtils.join(vasMultiDozentsNames, ","));
            }
            // The report goes to both the log and standard error so an operator can copy it.
            LOGGER.log(Level.SEVERE, sb.toString() + "\n\nBitte diese Information kopieren und an Musterfirma weitergeben.");
            System.err.println(sb.toString() + "\n\nBitte diese Information kopieren und an Musterfirma weitergeben.");
            
            final PreparedStatement ps = prepare(connection, dialect, "UPDATE questionnare SET xmlstring=? WHERE id=?");
            for (Map.Entry<Integer, String> e : qnrXmls.entrySet())
            {
                String xmlStr = e.getValue();
                // The lecturer list comes from the course that owns this questionnaire.
                xmlStr = renumberMcQuestions(affectedQuestionIds, vasDozents.get(vaByQnr.get(e.getKey())), xmlStr);
                try
                {
                    // A failed temp-file write is only logged; the database update below still
                    // happens.
                    File f = TempFiles.createTempFile("xmlnew", "xml");
                    try (FileWriter fw = new FileWriter(f))
                    {
                        fw.write(xmlStr);
                    }
                    LOGGER.log(Level.INFO, "New XML in " + f.getAbsolutePath());
                } catch (IOException ioe)
                {
                    LOGGER.log(Level.SEVERE, "", ioe);
                }
                
                ps.setString(1, xmlStr);
                ps.setInt(2, e.getKey());
                ps.executeUpdate();
            }
        } catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Walks the block tree level by level. Each parent is added to store and its direct children
     * are gathered, then the method recurses on that next level until one has no children.
     * Example: roots {1}, children of 1 are {4,5}, children of 4 are {9}, giving store {1,4,5,9}.
     */
    private void collectChildBlocks(Set<Integer> parents, Set<Integer> store, PreparedStatement psChildIds) throws SQLException
    {
        final Set<Integer> temp = new HashSet<>();
        for (Integer pId : parents)
        {
            psChildIds.setInt(1, pId);
            store.add(pId);
            try (ResultSet rs = psChildIds.executeQuery())
            {
                while (rs.next())
                    temp.add(rs.getInt(1));
            }
        }
        if (!temp.isEmpty())
            collectChildBlocks(temp, store, psChildIds);
    }
    
    /**
     * Every affected id gets its own copy of the lecturer list, and each occurrence in document
     * order takes the next lecturer. With lecturers [7,3], two occurrences of 12 become "12+7" and
     * "12+3"; a third occurrence throws.
     */
    private static String renumberMcQuestions(final List<Integer> affectedMCQuestions, final List<Integer> dozentIds,
            final String xmlStr)
    {
        final Map<Integer, List<Integer>> remainingDozentIds = new HashMap<>();
        
        for (Integer i : affectedMCQuestions)
            remainingDozentIds.put(i, new ArrayList<>(dozentIds));
        
        try
        {
            final Document document = XmlBuilders.createBuilder(false).parse(new InputSource() {{
                setCharacterStream(new StringReader(xmlStr)); } });
            final NodeList nl = document.getElementsByTagName("MCQUESTION");
            
            for (int i = 0; i < nl.getLength(); i++)
            {
                // Elements without an ID attribute are left alone.
                Node n = nl.item(i).getAttributes().getNamedItem("ID");
                if (n == null) continue;
                String idStr = n.getNodeValue();
                // Only plain digit IDs are renumbered, so IDs already carrying a suffix such as
                // "12+7" are skipped.
                if (!idStr.matches("^[0-9]+$")) continue;
                int id;
                
                try
                {
                    // A digit string too long for int throws here and the element is skipped.
                    id = Integer.parseInt(idStr);
                } catch (NumberFormatException nfe)
                {
                    continue;
                }
                
                if (!affectedMCQuestions.contains(id))
                    continue;
                
                // The list is never null, since the map has an entry for every id in
                // affectedMCQuestions.
                List<Integer> l = remainingDozentIds.get(id);
                if (l.isEmpty())
                    throw new IllegalStateException("Error fixing numq id " + id);
                Integer j = l.remove(0);
                n.setNodeValue(id + "+" + j);
            }
            
            // The document is serialized without an XML declaration; the declaration and any
            // doctype are prepended by hand below.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            final DocumentType type;
            final String s;
            try (StringWriter sw = new StringWriter())
            {
                type = document.getDoctype();
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                t.transform(new DOMSource(document), new StreamResult(sw));
                s = sw.getBuffer().toString();
            }
            
            // A UTF-8 declaration is always written, whatever the original string declared.
            String encod = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            final String res;
            if (type != null)
                res = encod + serializeDoctype(type) + s;
            else
                res = encod + s;
            
            return res;
        } catch (TransformerException | IOException | SAXException | ParserConfigurationException e)
        {
            LOGGER.log(Level.SEVERE, "", e);
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Writes the doctype declaration of a document as text.
     */
    private static String serializeDoctype(DocumentType documentType)
    {
        // Produces text such as <!DOCTYPE EVALUATION followed by a newline and SYSTEM "x.dtd",
        // then >.
        final String docTypeName = documentType.getName();
        final StringBuilder doctypeElement = new StringBuilder();
        doctypeElement.append("<!DOCTYPE ").append(docTypeName).append("\n");
        String systemId;
        
        systemId = documentType.getSystemId();
        // A system id takes precedence; the public id is written only when no system id exists,
        // and then on its own.
        if (systemId != null)
            doctypeElement.append(" SYSTEM ").append('"').append(systemId).append('"');
        else
        {
            String publicId = documentType.getPublicId();
            if (publicId != null)
                doctypeElement.append(" PUBLIC ").append('"').append(publicId).append('"');
        }
        
        // The internal subset, if any, is placed between square brackets before the closing '>'.
        String internalSubset = documentType.getInternalSubset();
        if (internalSubset != null)
            doctypeElement.append('[').append(internalSubset).append(']');
        
        doctypeElement.append('>');
        return doctypeElement.toString();
    }
    
    // rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original throwable passes through unchanged.
        throw (T) thrown;
    }
}
