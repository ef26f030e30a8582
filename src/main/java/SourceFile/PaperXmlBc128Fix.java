/*
 * Appends a BC128 element with a fixed POSITION to stored questionnaire XML. Only questionnaires
 * whose XML contains an EVALUATION ID attribute are changed, and their veranstaltung must belong
 * to an evaluation with one of five participant types. migrate builds the nested SQL filter as
 * text and loads every matching id and XML pair into a map. It then has addBc128Position parse,
 * extend and reserialize each one, and writes the result back. XML that cannot be processed is
 * logged and left unchanged while the other rows continue. The element is appended without
 * checking for an existing one, so each run adds another.
 */
package SourceFile;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Ergänzt die XML-Beschreibungen der Fragebögen um die BC128-Position.
 */
public class PaperXmlBc128Fix extends Migration {

	private static final Logger logger = Logger.getLogger(PaperXmlBc128Fix.class.getName());


	@Override
	public String getName() {
		return "fix_paper_xml_1_add_bc128";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.FEBRUARY, 23, 12, 50).getTime();
	}

	@Override
	public String getDisplayName() {
		return "Fragebogenbeschreibungen korrigieren";
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		// The literals are concatenated directly into the IN list. Each one is wrapped in quotes
		// and followed by a comma, for example 'known',
		String[] participantTypes = {"anonymousgroup", "pseudonymous", "known", "knownnomapping", "knownnovisiblemapping"};
		StringBuilder sb = new StringBuilder("SELECT id FROM evaluationatt WHERE attid='participant_type' AND att in (");
		for (String participantType : participantTypes) {
			sb.append("'");
			sb.append(participantType);
			sb.append("',");
		}
		if (sb.length() == 0) {
			return;
		}

		// Removes the comma after the last literal, so the list ends with
		// 'knownnovisiblemapping').
		sb.setLength(sb.length() - 1);
		sb.append(")");

		// eids is subquery text only. It is nested into the questionnaire query below, so the
		// whole filter runs as one statement.
		String eids = "SELECT id FROM veranstaltung WHERE evalid IN (" + sb.toString() + ")";


		// All matching rows are read into memory first. The updates then run only after the query
		// result has been fully consumed.
		Map<Integer, String> paperXmls = new HashMap<>();
		ResultSet rs = executeQuery3(connection, dialect, "SELECT id, xmlstring FROM questionnare " +
			" WHERE xmlstring LIKE '%<EVALUATION ID=\"%'" +
			"    AND veranstaltungid IN (" + eids + ")");
		while (rs.next()) {
			paperXmls.put(rs.getInt("id"), rs.getString("xmlstring"));
		}

		// try-with-resources closes the update statement even when an update throws SQLException.
		try (PreparedStatement psUpdateXml = connection.prepareStatement("UPDATE questionnare SET xmlstring=? WHERE id=?")) {
			for (Map.Entry<Integer, String> entry : paperXmls.entrySet()) {
				String xml = entry.getValue();
				int questionnaireId = entry.getKey();
				String newXml = addBc128Position(xml);
				if (newXml == null) {
					logger.log(Level.SEVERE, "Could not calculate new XML for id " + questionnaireId);
					continue;
				}
				psUpdateXml.setString(1, newXml);
				psUpdateXml.setInt(2, questionnaireId);
				psUpdateXml.executeUpdate();
			}
		}

	}

	@Nullable
	private static String addBc128Position(String xml) {
		// These are fixed box values. String.valueOf writes them as 1.6, 0.4, 3.5 and 0.8 into the
		// X, Y, W and H attributes.
		float x = 1.6f;
		float y = 0.4f;
		float w = 3.5f;
		float h = 0.8f;

		try {
			// Any parse failure of the stored string ends up in the catch below.
			Document doc = XmlBuilders.createBuilder(false).parse(new InputSource(new StringReader(xml)));
			Element elBc = doc.createElement("BC128");
			Element elPosition = doc.createElement("POSITION");
			elPosition.setAttribute("X", String.valueOf(x));
			elPosition.setAttribute("Y", String.valueOf(y));
			elPosition.setAttribute("W", String.valueOf(w));
			elPosition.setAttribute("H", String.valueOf(h));
			elBc.appendChild(elPosition);

			// BC128 becomes the last child of the root element, after all existing children.
			doc.getDocumentElement().appendChild(elBc);
			return CoverPageBase.serialize(doc);
		}
		catch (TransformerException | IOException | SAXException | ParserConfigurationException e) {
			// Every failure is logged and turned into the null return, which migrate treats as
			// "skip this questionnaire".
			logger.log(Level.SEVERE, "", e);
		}
		return null;
	}
}
