/*
 * Migrates a Klaus database so that free text answers carry their points directly. For each free
 * text question, the map from answer index to weight is read once from istmoeglich and then drives
 * every later step. The weights are first stored in order as a semicolon list in frageatt. Then
 * the FREEQUESTION answer IDs in every type 0 questionnaire XML are rewritten to points through a
 * temporary table, and the rawdata and bewertung answers are rewritten the same way. Finally the
 * istmoeglich rows for those questions are deleted, and any mismatch throws IllegalStateException
 * and stops the migration.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Migration to make points for free text questions modifiable. The old points
 * per answer are stored in frageatt attribute "oldftpoints", the answer IDs in
 * the questionnaire XML and in rawdata/bewertung are replaced by the points,
 * and the old possible answers are removed.
 */
public class ChangeKlausFreetextPoints extends Migration {

    private static final Logger logger = Logger.getLogger(ChangeKlausFreetextPoints.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "changeklausfreetextpoints";
    }

    @Override
    public String getDisplayName() {
        return "Punkte f\u00fcr Freitextfragen modifizierbar machen";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2018, Calendar.OCTOBER, 1, 18, 30)).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Connections that are not Klaus connections return without any change.
        if (!Initializer.isKlausConnection(con)) {
            return;
        }

        Map<Integer, Map<Integer, Integer>> freeTextAnswerPoints = loadAnswerWeights(con, dialect);
        // With no free text answer weights there is nothing to map, so even the final DELETE of
        // istmoeglich rows is skipped.
        if (freeTextAnswerPoints.isEmpty()) {
            return;
        }

        // The steps depend on this order: the weights are saved before their istmoeglich rows are
        // deleted, the XML is converted before the stored answer values, and the DELETE runs only
        // after all earlier steps return without throwing.
        saveOldPoints(con, dialect, freeTextAnswerPoints);
        convertXmlAnswerIds(con, dialect, freeTextAnswerPoints);
        updateAnswerValues(con, dialect, freeTextAnswerPoints);
        executeUpdate3(con, dialect, "DELETE FROM istmoeglich WHERE frageid IN (SELECT id FROM frage WHERE typ=1)");
    }

    /**
     * Builds question ID -> (answer index -> weight) for every type 1 question. The answer column
     * is read as text and parsed with Integer.parseInt, so a non-numeric answer throws
     * NumberFormatException, and a later row with the same question and answer overwrites the
     * earlier weight.
     */
    @NotNull
    private Map<Integer, Map<Integer, Integer>> loadAnswerWeights(Connection con, SqlDialect dialect) throws SQLException {
        Map<Integer, Map<Integer, Integer>> freeTextAnswerPoints = new HashMap<>();
        try (ResultSet rs = executeQuery3(con, dialect, "SELECT frageid, antwort, gewicht FROM istmoeglich WHERE frageid IN (SELECT id FROM frage WHERE typ=1)")) {
            while (rs.next()) {
                int questionID = rs.getInt("frageid");
                freeTextAnswerPoints.computeIfAbsent(questionID, integer -> new HashMap<>()).put(Integer.parseInt(rs.getString("antwort")), rs.getInt("gewicht"));
            }
        }
        return freeTextAnswerPoints;
    }

    @SneakyThrows
    private void saveOldPoints(Connection con, SqlDialect dialect, Map<Integer, Map<Integer, Integer>> freeTextAnswerPoints) {
        try (PreparedStatement saveAsAttribute = prepare(con, dialect, "INSERT INTO frageatt(id,attid,lang,att) VALUES (?,'oldftpoints','--',?)")) {
            for (Map.Entry<Integer, Map<Integer, Integer>> entry : freeTextAnswerPoints.entrySet()) {
                int questionID = entry.getKey().intValue();
                Map<Integer, Integer> weights = entry.getValue();
                // store the points as attribute, ordered by answer index
                List<Integer> answerValues = new ArrayList<>();
                Integer value;
                int index = 0; // answers start at 0
                // Weights are collected for indexes 0, 1, 2, ... until the first index without an
                // entry; for example {0:5, 1:3, 2:0} is stored as "5;3;0", while {0:5, 2:3} is
                // stored as "5".
                while ((value = weights.get(Integer.valueOf(index++))) != null) {
                    answerValues.add(value);
                }
                saveAsAttribute.setInt(1, questionID);
                saveAsAttribute.setString(2, StringUtils.join(answerValues, ";"));
                saveAsAttribute.executeUpdate();
            }
        }
    }

    /**
     * Reads every type 0 questionnaire, rewrites its XML and stages the encoded result in
     * tmpquest. A second pass copies tmpquest back into questionnare by id, so questionnare is
     * only updated after the result set reading it is closed.
     */
    private void convertXmlAnswerIds(Connection con, SqlDialect dialect, Map<Integer, Map<Integer, Integer>> freeTextAnswerPoints) throws SQLException {
        // copy data to temp table, change it, copy back
        executeUpdate3(con, dialect, "CREATE TABLE tmpquest (id INT, xmlstring LONGVARCHAR)");
        try (PreparedStatement tmpTablePs = prepare(con, dialect, "INSERT INTO tmpquest (id,xmlstring) VALUES (?,?)");
             ResultSet questionnaires = executeQuery3(con, dialect, "SELECT xmlstring, id FROM questionnare WHERE type=0")) {
            while (questionnaires.next()) {
                String xmlString = questionnaires.getString("xmlstring");
                // Stored XML may be plain, starting with "<?", or encoded; encoded values are
                // decoded with Stuff.decodeString before parsing.
                if (!xmlString.startsWith("<?")) {
                    xmlString = Stuff.decodeString(xmlString);
                }
                // rewriteXmlIds throws IllegalStateException when parsing or serializing fails,
                // which stops the migration.
                xmlString = rewriteXmlIds(xmlString, freeTextAnswerPoints);
                tmpTablePs.setInt(1, questionnaires.getInt("id"));
                // The rewritten XML is always written back encoded, even when the stored value was
                // plain.
                tmpTablePs.setString(2, Stuff.encodeString(xmlString));
                tmpTablePs.executeUpdate();
            }
        }
        // Copy-back pass: each staged row overwrites the xmlstring of the questionnare row with
        // the same id.
        try (PreparedStatement tmpTable2 = prepare(con, dialect, "UPDATE questionnare SET xmlstring=? WHERE id=?");
             ResultSet questionnaires = executeQuery3(con, dialect, "SELECT xmlstring, id FROM tmpquest")) {
            while (questionnaires.next()) {
                tmpTable2.setString(1, questionnaires.getString("xmlstring"));
                tmpTable2.setInt(2, questionnaires.getInt("id"));
                tmpTable2.executeUpdate();
            }
        }
    }

    /**
     * For each free text question, answer values are rewritten in three steps per table. Every old
     * answer index is replaced by "x" plus its points, a count check requires that no row of the
     * question is left without the x prefix, and then the prefix is stripped. The marker keeps an
     * already rewritten value from being matched again: with mappings {0:1, 1:0}, rewriting 0
     * straight to 1 would let the update for answer 1 turn it into 0 as well.
     */
    private void updateAnswerValues(Connection con, SqlDialect dialect, Map<Integer, Map<Integer, Integer>> freeTextAnswerPoints) throws SQLException {
        // after converting IDs in the XML code, now rewrite the answer values in rawdata and bewertung
        try (PreparedStatement updateAnswerIds = prepare(con, dialect, "UPDATE rawdata SET antwort=? WHERE frageid=? AND antwort=?");
             PreparedStatement checkForUnchanged = prepare(con, dialect, "SELECT COUNT(*) AS ac FROM rawdata WHERE frageid=? AND antwort NOT LIKE 'x%'");
             PreparedStatement cleanup = prepare(con, dialect, "UPDATE rawdata SET antwort=REPLACE(antwort, 'x') WHERE frageid=?");
             PreparedStatement updateAnswerIds2 = prepare(con, dialect, "UPDATE bewertung SET antwort=? WHERE klickfrageid=? AND antwort=?");
             PreparedStatement checkForUnchanged2 = prepare(con, dialect, "SELECT COUNT(*) AS ac FROM bewertung WHERE klickfrageid=? AND antwort NOT LIKE 'x%'");
             PreparedStatement cleanup2 = prepare(con, dialect, "UPDATE bewertung SET antwort=REPLACE(antwort, 'x') WHERE klickfrageid=?")) {
            for (Map.Entry<Integer, Map<Integer, Integer>> entry : freeTextAnswerPoints.entrySet()) {
                int questionID = entry.getKey().intValue();
                Map<Integer, Integer> mappings = entry.getValue();
                // rawdata
                updateAnswerIds.setInt(2, questionID);
                for (Map.Entry<Integer, Integer> subEntry : mappings.entrySet()) {
                    // The question ID stays bound at parameter 2 for the whole inner loop, and
                    // only the new value and old index change per mapping; for example index 2
                    // with weight 4 sets antwort from "2" to "x4".
                    updateAnswerIds.setString(1, "x" + subEntry.getValue());
                    updateAnswerIds.setString(3, String.valueOf(subEntry.getKey()));
                    updateAnswerIds.executeUpdate();
                }
                checkForUnchanged.setInt(1, questionID);
                try (ResultSet resultSet = checkForUnchanged.executeQuery()) {
                    resultSet.next();
                    // A remaining unprefixed row held an answer value with no weight for this
                    // question; throwing here stops before the prefix is stripped.
                    if (resultSet.getInt("ac") > 0) {
                        throw new IllegalStateException("Still not changed answers in rawdata");
                    }
                }
                cleanup.setInt(1, questionID);
                // Strips the x marker via the two-argument REPLACE, leaving only the points.
                cleanup.executeUpdate();
                // bewertung
                updateAnswerIds2.setInt(2, questionID);
                for (Map.Entry<Integer, Integer> subEntry : mappings.entrySet()) {
                    updateAnswerIds2.setString(1, "x" + subEntry.getValue());
                    updateAnswerIds2.setString(3, String.valueOf(subEntry.getKey()));
                    updateAnswerIds2.executeUpdate();
                }
                checkForUnchanged2.setInt(1, questionID);
                try (ResultSet resultSet = checkForUnchanged2.executeQuery()) {
                    resultSet.next();
                    if (resultSet.getInt("ac") > 0) {
                        throw new IllegalStateException("Still not changed answers in bewertung");
                    }
                }
                cleanup2.setInt(1, questionID);
                cleanup2.executeUpdate();
            }
        }
    }

    /**
     * Parses the questionnaire XML with external general and parameter entities disabled, remaps
     * the ANSWER IDs under each FREEQUESTION and serializes the document again. Any parser,
     * transformer or IO failure is logged and rethrown as IllegalStateException.
     */
    private String rewriteXmlIds(String s, Map<Integer, Map<Integer, Integer>> freeTextAnswerPoints) {
        try {
            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final DocumentBuilder builder = builderFactory.newDocumentBuilder();
            final InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(s));

            final Document document = builder.parse(inputSource);
            final NodeList freeQuestions = document.getElementsByTagName("FREEQUESTION");

            for (int i = 0; i < freeQuestions.getLength(); i++) {
                final Node freeQuest = freeQuestions.item(i);
                NamedNodeMap attributes = freeQuest.getAttributes();
                Node idItem = attributes.getNamedItem("ID");
                // A FREEQUESTION without an ID attribute is left unchanged.
                if (idItem == null) {
                    continue;
                }
                final String value = idItem.getNodeValue();
                final int questionID;
                try {
                    questionID = Integer.parseInt(value);
                    // Every FREEQUESTION ID must be numeric and have weights loaded from
                    // istmoeglich; otherwise the whole migration stops here.
                    if (!freeTextAnswerPoints.containsKey(questionID)) {
                        throw new IllegalStateException("Unknown ID: " + questionID);
                    }
                } catch (NumberFormatException nfe) {
                    throw new IllegalStateException("Illegal ID: " + value);
                }
                Map<Integer, Integer> mappings = freeTextAnswerPoints.get(Integer.valueOf(questionID));
                remapAnswerIds(freeQuest, mappings);
            }

            final TransformerFactory tf = TransformerFactory.newInstance();
            final Transformer transformer = tf.newTransformer();
            final DocumentType doctype;
            String docType;
            try (final StringWriter sw = new StringWriter()) {
                doctype = document.getDoctype();
                // The XML declaration is omitted here and a fixed UTF-8 declaration is prepended
                // below; docType holds the serialized document body, not the doctype.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.transform(new DOMSource(document), new StreamResult(sw));
                docType = sw.getBuffer().toString();
            }
            String xmlDecl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            // The transformer is given no doctype output property, so a doctype from the parsed
            // document is rebuilt with doctypeToString and placed between the declaration and the
            // body.
            if (doctype != null) {
                return xmlDecl + doctypeToString(doctype) + docType;
            } else {
                return xmlDecl + docType;
            }
        } catch (ParserConfigurationException | TransformerException | IOException | SAXException e) {
            logger.log(Level.SEVERE, "", e);
            throw new IllegalStateException("Could not rewrite questionnaire XML", e);
        }
    }

    /**
     * Rewrites the ID attribute of each direct ANSWER child of a FREEQUESTION from the answer
     * index to its points; for example ID="2" with mappings {2:4} becomes ID="4".
     */
    private void remapAnswerIds(Node freeQuest, Map<Integer, Integer> mappings) {
        final NodeList childList = freeQuest.getChildNodes();
        for (int j = 0; j < childList.getLength(); j++) {
            Node answer = childList.item(j);
            if (!answer.getNodeName().equals("ANSWER")) {
                continue;
            }
            NamedNodeMap attributes = answer.getAttributes();
            Node idItem = attributes.getNamedItem("ID");
            if (idItem == null) {
                continue;
            }
            final String xmlID = idItem.getNodeValue();
            final int questionID;
            try {
                questionID = Integer.parseInt(xmlID);
                // Negative and non-numeric IDs are skipped and keep their value.
                if (questionID < 0) {
                    continue;
                }
            } catch (NumberFormatException nfe) {
                continue;
            }
            idItem.setNodeValue(String.valueOf(mappings.get(questionID)));
        }
    }

    /**
     * Rebuilds the DOCTYPE text from the DOM node. A system ID takes precedence, and a public ID
     * is written only when there is no system ID. For example, name quest with system ID q.dtd and
     * no internal subset yields "<!DOCTYPE quest", a newline, and then SYSTEM "q.dtd">.
     */
    private static String doctypeToString(DocumentType dt) {
        final String name = dt.getName();
        String systemId;
        StringBuilder docType = new StringBuilder();
        docType.append("<!DOCTYPE ").append(name).append("\n");
        if ((systemId = dt.getSystemId()) != null) {
            docType.append(" SYSTEM ").append("\"").append(systemId).append("\"");
        } else {
            String publicId;
            if ((publicId = dt.getPublicId()) != null) {
                docType.append(" PUBLIC ").append("\"").append(publicId).append("\"");
            }
        }
        String subset;
        if ((subset = dt.getInternalSubset()) != null) {
            docType.append("[").append(subset).append("]");
        }
        return docType.append(">").toString();
    }
}
