/*
 * Builds the message that lists the courses for which no document was produced. The map nests
 * course, then person, then report type, then reason. A null person key holds the course-level
 * types. One of two layouts is chosen. The first names only the courses and lists general causes.
 * The second lists, per course, the missing types and any reasons, and adds general causes when a
 * reason is missing. Output is HTML list items or plain "  - " bullets wrapped at 72 columns.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportMessageBuilder {
	/**
	 * Returns null for a null or empty map. In the per-document layout, every course key must map
	 * to a non-null person map.
	 */
	public static String buildReport( Map<Course, Map<Person, Map<ReportType, String>>> report, OutputFormat format, ReportType3 type) {

		if(report == null || report.isEmpty()) {
			return null;
		}
		boolean html = format == OutputFormat.HTML;
		// HTML output is not wrapped, so the width only matters for PLAIN; appendItem ignores it
		// for HTML.
		int wrapLength = html ? 0 : 72;

		StringBuilder body = new StringBuilder();
		if(html) {
			body.append( "<html>" );
			body.append( "<p>" );
		}
		List<Course> courses = new ArrayList<>( report.keySet() );
		// Sorting with null uses the natural order, so Course must be Comparable.
		courses.sort( null );

		// This layout ignores the person and type maps and lists only course names. The cause
		// about unsupported question types is added only for REPORT and DESTILLE, not for EXPORT.
		if(Initializer.isQuestorPro()) {
			body.append( "Für die folgenden " ).append( Course.getTermNamePlural() );
			if ( type == ReportType3.REPORT ) {
				body.append( " wurde keine Auswertung" );
			}
			else if(type == ReportType3.DESTILLE) {
				body.append( " wurde keine Daten-Destille-Datei" );
			}
			else {
				body.append( " wurden keine Export-Dateien" );
			}
			body.append( " erstellt, da keine Daten verfügbar sind:" );
			if(html) {
				body.append( "</p>" );
				body.append( "<ul>" );
			}
			else {
				body.append( "\n" );
			}
			for(Course lv : courses){
				appendItem( body, lv.getName15(), format, wrapLength, 0 );
			}
			if(html) {
				body.append( "</ul>" );
				body.append( "<br/>" );
			}
			body.append("Die Ursache hierfür könnte eine der folgenden sein:" );
			if(html) {
				body.append( "<br/>" );
				body.append( "<ul>" );
			}
			else {
				body.append( "\n" );
			}
			appendItem( body, "Es wurden noch gar keine (oder zu wenige) Bewertungen abgegeben.", format, wrapLength, 0 );
			appendItem( body, "Es wurden alle Bewertungen herausgefiltert.", format, wrapLength, 0 );
			if(type == ReportType3.REPORT || type == ReportType3.DESTILLE) {
				appendItem( body, "Die Befragung enthält keine der unterstützten Fragetypen: Skaliert, Polaritätsprofil, Multiple-Choice, Zahlenwert und Datum.", format, wrapLength, 0 );
			}
			if(html) {
				body.append( "</ul>" );
				body.append( "</html>" );
			}
		}
		else {
			body.append( "Die folgenden Dokumente wurden nicht erstellt, da sie keine Daten enthalten:" );
			if ( html ) {
				body.append( "</p>" );
				body.append( "<br/>" );
			}
			else {
				body.append( "\n" );
			}
			boolean hasNullTypes = false;
			for ( Course lv : courses ) {
				body.append( lv.getName15() );
				String id = lv.getKvvId();
				if ( !Stuff.isEmpty( id, true ) ) {
					body.append( " (" ).append( id ).append( ")" );
				}
				body.append( ":" );

				Map<Person, Map<ReportType, String>> surveyMissings = report.get( lv );
				List<Person> persons = new ArrayList<>( surveyMissings.keySet() );
				// The null key holds the course-level entries, which are handled separately below.
				// Removing it here also keeps the natural-order sort free of null.
				persons.remove( null );
				persons.sort( null );
				if ( html ) {
					body.append( "<ul>" );
				}
				else {
					body.append( "\n" );
				}

				Map<ReportType, String> lvMissings = surveyMissings.get( null );
				if ( lvMissings != null ) {
					StringBuilder titles = new StringBuilder();
					for ( ReportType t : lvMissings.keySet() ) {
						titles.append( t.shortTitle() ).append( ", " );
					}
					// Cuts the trailing ", ", so "A, B, " becomes "A, B".
					appendItem( body, titles.substring( 0, titles.length() - 2 ), format, wrapLength, 0 );
				}

				for ( Person p : persons ) {
					String header = p.getDisplayName() + ": ";
					StringBuilder line = new StringBuilder( header );
					for ( Map.Entry<ReportType, String> f : surveyMissings.get( p ).entrySet() ) {
						line.append( f.getKey().shortTitle() );
						String msg = f.getValue();
						if ( msg == null ) {
							// A type without a reason only sets the flag. The flag later adds the
							// list of possible general causes after all courses.
							hasNullTypes = true;
						}
						else {
							line.append( " (" );
							line.append( msg );
							line.append( ")" );
						}
						line.append( ", " );
					}
					// The header length is passed as the indent, and appendItem adds 4 for its "
					// - " prefix. For example, an 11-character header gives 15.
					appendItem( body, line.substring( 0, line.length() - 2 ), format, wrapLength, header.length() );
				}

				if ( html ) {
					body.append( "</ul>" );
				}
			}
			if ( hasNullTypes ) {
				body.append( "Wenn die Ursache nicht genannt ist, könnte eine der folgenden zutreffen:" );
				if ( html ) {
					body.append( "<br/>" );
					body.append( "<ul>" );
				}
				else {
					body.append( "\n" );
				}
				appendItem( body, "Die Art der Auswertung unterstützt die im Fragebogen vorhandenen Fragetypen nicht (Profillinien unterstützen z.B. nur skalierte Fragen).", format, wrapLength, 0 );
				appendItem( body, "Die Auswertungsebene aller Fragenkataloge der Veranstaltung ist \"" + TargetGroup.BETREUER.getDescription() + "\" und Sie wollten keine Gesamtauswertung erzeugen.", format, wrapLength, 0 );
				if ( html ) {
					body.append( "</ul>" );
					body.append( "</html>" );
				}
			}
		}
		return body.toString();
	}

	/**
	 * Emits one list entry. In HTML the text is wrapped in li tags. In plain text it gets a "  - "
	 * bullet, is wrapped to wrapWidth with indent + 4, and ends with a newline.
	 */
	private static void appendItem( StringBuilder body, String text, OutputFormat format, int wrapWidth, int indent ) {
		if(format == OutputFormat.HTML) {
			body.append( "<li>" );
			body.append( text );
			body.append( "</li>" );
		}
		else {
			body.append( "  - " );
			body.append( Stuff.wrapText( text, wrapWidth, indent + 4, false ) );
			body.append( "\n" );
		}
	}
}
