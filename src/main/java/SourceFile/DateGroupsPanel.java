/*
 * Lets the user define answer groups for a date question by typing dates and date ranges, with one
 * text field per group, inside the QuestionPanel3 group dialog. Each field is parsed by
 * SelectionUtils.parseSelection, which is given this panel. checkGroups adds date checks on top of
 * the inherited group rules, and validateFields uses splitKey to tell a range from a single date.
 * Validation runs once at construction and again whenever a field loses focus, and errors go
 * through setError. The renderer highlights the parsed groups in two subset colors.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

class DateGroupsPanel extends QuestionPanel3 {
	
	private List<JTextField> dateFields;
	
	Question2 question;
	
	protected DateGroupsPanel( Question2 question, List<boolean[]> groups, GroupingType type, ResultAggregator data ) {
		super( question, data, "Bitte geben Sie für jede Gruppe die Daten der zugehörigen Antworten an.<ul>"
				+ "<li>Die Notation des Datums muss dem für diese Frage festgelegten Format entsprechen.</li>"
				+ "<li>Ein einzelnes Datum können Sie direkt eingeben: <em>25.10.2016</em></li>"
				+ "<li>Bei Bereichen geben Sie bitte das erste und das letzte Datum des Bereichs an, getrennt durch einen Bindestrich: "
				+ "<em>01/01/2015 - 31/12/2015</em></li>"
				+ "<li>Mehrere Einzelantworten oder Bereiche bitte durch Komma trennen: "
				+ "<em>01/2015-06/2015, 01/2016-06/2016</em></li>"
				+ "</ul>Jedes Datum darf in höchstens einer Gruppe sein. Jede Gruppe muss mindestens ein Datum enthalten." );

		// One field per group, with the count taken from the grouping type; groups must hold at
		// least that many arrays.
		dateFields = new ArrayList<JTextField>( type.getValue() );
		
		this.question = question;
		
		for( int i=0; i<type.getValue(); i++ ) {
			// Prefilled with the current group rendered as text, so earlier selections show up
			// again.
			JTextField groupBox = new JTextField( SelectionUtils.formatSelection( groups.get( i ), question.getAnswers(), question.getAnswerFlags(data) ) );
			groupBox.addFocusListener( new DateFieldFocusListener( this ) );
			dateFields.add( groupBox  );
			
			JLabel groupLabel = WidgetFactory.getInstance().createPlainLabel();
			groupLabel.setText( "Gruppe " + (i + 1) + ": "  );
			groupLabel.setLabelFor( groupBox );
			
			add( groupLabel, new CC().split( 2 ) );
			add( groupBox, new CC().growX().wrap() );
		}

		// An invalid initial selection shows its error as soon as the panel opens.
		try {
			checkGroups( getGroups(), question.getAnswers(), true );
		} catch( SelectionException e ) {
			setError( e.getLocalizedMessage() );
		}
	}
	
	@Override
	protected void checkGroups( List<boolean[]> groups, List<String> answers, boolean successOnEmpty ) throws SelectionException {
		// The inherited group rules run first; the date checks run only if those pass.
		super.checkGroups( groups, answers, successOnEmpty );
		
		validateFields();
	}

	@Override
	public String[] splitKey( String key ) {
		// Collapses each run of T, M or J to a single letter that becomes \d+, and quotes every
		// other character. For example, format TT.MM.JJJJ becomes T.M.J, which matches 1.1.2015 as
		// well as 01.01.2015; exact lengths are left to validateDate.
		char[] pattern = question.getFormat().replaceAll( "T+", "T" ).replaceAll( "M+", "M" ).replaceAll( "J+", "J" ).toCharArray();
		
		String regex = "";
		
		for( char c : pattern ) {
			if( c == 'T' || c == 'M' || c == 'J' ) {
				regex += "\\d+"; 
			} else {
				regex += Pattern.quote( "" + c );
			}
		}
		
		// A range is two dates joined by a hyphen with optional spaces, so 01.01.2015 - 31.12.2015
		// yields {01.01.2015, 31.12.2015}. Anything else comes back as a single element.
		Pattern p = Pattern.compile( "^(" + regex + ")\\s*-\\s*(" + regex + ")$" );
		
		Matcher m = p.matcher( key );
		if( m.matches() ) {
			return new String[] { m.group( 1 ), m.group( 2 ) };
		}
		
		return new String[] { key };
	}

	/**
	 * Checks every comma-separated entry. For a range, both ends are checked and the second must
	 * be later; a single entry is checked on its own.
	 */
	private void validateFields() throws SelectionException {
		
		for( JTextField field : dateFields ) {
			String value = field.getText();
			
			if( Stuff.isEmpty( value, true ) ) {
				return;
			}
			
			String[] members = value.split( "," );
			
			for( String member : members ) {
				member = member.trim();
				
		        String[] parts = splitKey( member );
		        
		        if( parts.length > 1 ) {
			        validateDate( parts[0], null );
			        validateDate( parts[1], parts[0] );
		        } else {
		        	validateDate( member, null );
		        }
			}
		}
	}

	/**
	 * Rejects, in this order: a wrong length, unparsable text, text that differs from the parsed
	 * date formatted again, a date before the question's start or after its end, and, for the
	 * second date of a range, one that is not strictly later than the first. Each failure becomes
	 * a SelectionException carrying a user-facing message.
	 */
	private void validateDate( String toCheck, String orderBefore ) throws SelectionException {
		String format = question.getFormat();
		if( toCheck.length() != format.length() ) {
			throw new SelectionException(
				"Die Angabe \"" + toCheck + "\" ist kein Datum" +
						" im Datumsformat " + format );
		}

		// The question's start date is passed as the reference for parsing.
		Date date = Stuff.toDate( DateUtils2.parseFormattedDate(
				toCheck, format, Stuff.formatDateOrNull( question.getStartDate() ) ) );
		
		
		if( date == null ) {
			throw new SelectionException(
					"Die Angabe \"" + toCheck + "\" ist kein Datum" +
							" im Datumsformat " + format );
		}
		
		// Requiring the formatted date to equal the input rejects any entry the parser accepted
		// but would write differently.
		if( ! toCheck.equals( DateUtils2.formatDate( format, date ) ) ) {
			throw new SelectionException(
					"Die Angabe \"" + toCheck + "\" ist kein gültiges Datum" +
							" im Datumsformat " + format );
		}
		if( date.compareTo( question.getStartDate() ) < 0 ) {
			throw new SelectionException( 
					"Das Datum " + toCheck + " liegt vor dem Mindestdatum " +
							"der Frage: " + DateUtils2.formatDate( format, question.getStartDate() ) );
		}
		if( date.compareTo( question.getEndDate() ) > 0 ) {
			throw new SelectionException( 
					"Das Datum " + toCheck + " liegt nach dem Höchstdatum " +
							"der Frage: " + DateUtils2.formatDate( format, question.getEndDate() ) );
		}
		
		if( orderBefore != null ) {
			Date dateBefore = Stuff.toDate( DateUtils2.parseFormattedDate(
					orderBefore, format, Stuff.formatDateOrNull( question.getStartDate() ) ) );
			
			// orderBefore was already validated by the preceding call in validateFields, so it
			// parses here.
			assert( dateBefore != null );
			
			// Equal dates fail too, so a range must span two distinct dates.
			if( dateBefore.compareTo( date ) >= 0 ) {
				throw new SelectionException(
						"Das zweite Datum " + toCheck + " muss nach dem ersten Datum " 
								+ orderBefore + " liegen." );
			}
		}
	}

	@Override
	protected List<boolean[]> getGroups() {
		List<boolean[]> groups = new ArrayList<boolean[]>();
		
		boolean containsValue = false;
		for( JTextField field : dateFields ) {
			boolean[] group = SelectionUtils.parseSelection( field.getText(), question.getAnswers(), this );
			
			if( group.length > 0 ) {
				containsValue = true;
			}
			
			groups.add( group );
		}
		
		return containsValue ? groups : null;
	}

	@Override
	protected HistogramRenderer3 createRenderer() {
		ColoredRenderer renderer = new ColoredRenderer( ChartStyles.getDefaultChartOptions(), QuestionPanel4.getDefaultFont() );
		
		List<Color> colors = new ArrayList<Color>();
		colors.add( ChartStyles.colorOf( "histogram.first.subset" ) );
		colors.add( ChartStyles.colorOf( "histogram.second.subset" ) );
		
		renderer.setHighlightColors( colors );
		
		return renderer;
	}

	/**
	 * Refreshes the highlights from the text fields each time a renderer is set.
	 */
	@Override
	protected void setRenderer( HistogramRenderer3 renderer ) {
		((ColoredRenderer) renderer).setHighlightFilters( getGroups() );
	}
	
}
