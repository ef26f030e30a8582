/*
 * Rewrites version-3 paper questionnaire XML, stripping the asterisks appended to MCQUESTION IDs
 * and recording a TYPE attribute instead. migrate loads every questionnaire whose XML contains the
 * version-3 root and an asterisk before a quote, and passes each to convertQuestionnaireXml. That
 * method parses the XML into an XmlElement tree and has updateQuestionXml walk the QUESTIONNAIRE
 * element and its nested QUESTION_BLOCK elements. A null result is logged and skipped, but an
 * unrecognised ID pattern throws.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entfernt in den XMLs von Papierfragebögen die an die IDs von MC-Fragen angehängten {@code *} und setzt
 * stattdessen den Typ der Frage (Single- oder Multiselection).
 */
public class FixPaperXml1 extends Migration
{
    private static final Logger LOGGER = Logger.getLogger(FixPaperXml1.class.getName());
    
    @Override
    public String getName()
    {
        return "fix_paper_xml_1";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2016, Calendar.OCTOBER, 30, 12, 0).getTime();
    }

    @Override
    public String getDisplayName()
    {
        return "Fragebogenbeschreibungen korrigieren";
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException
    {
        final Map<Integer, String> qnrXmlStrings = new HashMap<>();
        // The LIKE pattern selects XML with the version-3 root that contains an asterisk directly
        // before a quote somewhere after it.
        ResultSet rs = executeQuery3(connection, dialect, "SELECT id,xmlstring FROM questionnare WHERE xmlstring LIKE '%"
                  + "<EVALUATION VERSION=\"3\">%*\"%'");
        while (rs.next())
            qnrXmlStrings.put(rs.getInt("id"), rs.getString("xmlstring"));
        
        // The statement is closed by try-with-resources even if an update fails.
        try (PreparedStatement ps = connection.prepareStatement("UPDATE questionnare SET xmlstring=? WHERE id=?"))
        {
            for (Map.Entry<Integer, String> e : qnrXmlStrings.entrySet())
            {
                String xmlStr = e.getValue();
                Integer qnrId = e.getKey();
                
                xmlStr = convertQuestionnaireXml(xmlStr, qnrId);
                if (xmlStr == null)
                {
                    LOGGER.log(Level.SEVERE, "Could not calculate new XML for id " + qnrId);
                    continue;
                }

                ps.setString(1, xmlStr);
                ps.setInt(2, qnrId.intValue());
                ps.executeUpdate();
            }
        }
    }
    
    /**
     * Returns null when the root is not EVALUATION, its VERSION is not "3", or it has no
     * QUESTIONNAIRE child. Only the first QUESTIONNAIRE child is converted.
     */
    private static String convertQuestionnaireXml(final String xmlStr, Integer qnrId)
    {
        final XmlElement root = new XmlElement();
        root.parseString(xmlStr);
        
        if (root.getName().equals("EVALUATION"))
        {
            if (!"3".equals(root.getAttribute("VERSION")))
            {
                LOGGER.log(Level.SEVERE, "Wrong version for XML");
                return null;
            }
            
            final Enumeration<?> children = root.enumerateChildren();
            while (children.hasMoreElements())
            {
                XmlElement qnr = (XmlElement) children.nextElement();
                if (qnr.getName().equals("QUESTIONNAIRE"))
                {
                    updateQuestionXml(qnr, qnrId);
                    String newXmlStr = root.toString();
                    
                    // keep whatever preceded the root element in the original string
                    int count = xmlStr.indexOf(newXmlStr.substring(0, "EVALUATION".length()));
                    // Example: the original begins with an XML declaration, then <EVALUATION. The
                    // first ten characters of the new string, "<EVALUATIO", are found after the
                    // declaration, and the declaration is put back in front. A result of 0 or -1
                    // leaves the new string as it is.
                    if (count > 0)
                        newXmlStr = xmlStr.substring(0, count) + newXmlStr;
                    
                    return newXmlStr;
                }
            }
        }
        
        return null;
    }
    
    private static void updateQuestionXml(XmlElement qnr, Integer qnrId)
    {
        final Enumeration<?> children = qnr.enumerateChildren();
        while (children.hasMoreElements())
        {
            XmlElement child = (XmlElement) children.nextElement();
            String name = child.getName();
            // Nested blocks are handled recursively with the same questionnaire id for error
            // messages.
            if (name.equals("QUESTION_BLOCK"))
                updateQuestionXml(child, qnrId);
            
            if (name.equals("MCQUESTION"))
            {
                String id = child.getAttribute("ID");
                final QuestionType type;
                // "12*" and "12**" mean multiple selection, while "12***" and plain "12" mean
                // single selection. Any other form, such as "12a", aborts the whole migration.
                if (id.matches("^\\d+\\*$") || id.matches("^\\d+\\*\\*$"))
                    type = QuestionType.MULTI_SEL_QUESTION;
                else if (id.matches("^\\d+\\*\\*\\*$") || id.matches("^\\d+$"))
                    type = QuestionType.SINGLE_SEL_QUESTION;
                else
                    type = null;
                
                if (type == null)
                    throw new IllegalStateException("Could not determine type for MC-XML-ID " + id + " in XML with ID " + qnrId);
                
                // Removes the first run of asterisks, e.g. "12**" becomes "12".
                id = id.replaceFirst("\\*+", "");
                
                child.setAttribute("ID", id);
                // The TYPE value is the enum constant's toString form.
                child.setAttribute("TYPE", type.toString());
            }
        }
    }
}
