package SourceFile;

import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ReturnRateTask2 extends ActionTask {
	private static final Logger LOGGER = Logger.getLogger( ReturnRateTask2.class.getName() );
	/** Das Projekt, für das der R\u00fccklauf berechnet werden soll. */
	private Evaluation evaluation;
	private SurveyProvider2 surveyProvider;
	private final HashMap<ResponseCountType, Double> rates = new HashMap<>( );      // R\u00fccklaufquote pro Kategorie
	private final HashMap<ResponseCountType, Integer> counts = new HashMap<>( );    // Anzahl pro Kategorie
	private boolean hasData;
	private int total;

	private ProgressReporter2 progressListener;
	private int progressValue;
	private int progressMax;

	private String providerName;

	/**
	 * Without arguments the application database is used, and nothing is counted until a provider
	 * name is set.
	 */
	public ReturnRateTask2() {
		this( Application.getDatabase(), NO_SURVEYS );
	}

	public ReturnRateTask2( Evaluation e, SurveyProvider2 surveyProvider ) {
		this.evaluation = e;
		this.surveyProvider = surveyProvider;
		resetCounters();
	}

	public void setProviderName( String newProviderName ) {
		// Returns early for an unchanged name, so counters are kept; a null name throws
		// NullPointerException.
		if ( newProviderName.equals( this.providerName ) ) {
			return;
		}
		LOGGER.log( Level.FINE, "Setting new survey provider: " + newProviderName );
		this.providerName = newProviderName;
		if ( Stuff.isNullOrEmpty(newProviderName) || "Keinen Rücklauf anzeigen".equals( newProviderName )) {
			this.surveyProvider = NO_SURVEYS;
		}
		else if ( newProviderName.startsWith("Alle") ) {
			this.surveyProvider = ALL_SURVEYS;
		}
		else if ( "Nur Online-Wellen/Kategorien berücksichtigen".equals( newProviderName )) {
			this.surveyProvider = ONLY_RUNNING_SURVEYS;
		}
		else {
			try {
				this.surveyProvider = new SingleSurveyProvider( this, evaluation );
			}
			catch ( SurveyNotFoundException ex ) {
				LOGGER.log( Level.WARNING, "Keine " + Course.getTermName(evaluation) + " vorhanden zu Rücklaufanzeige für: " + ex.getMessage() );
				SwingHelpers.showErrorMessage( "<html><h2>Auf dem Hauptbildschirm kann der Rücklauf nicht angezeigt werden</h2>"
						+ "<p>Grund: Die gewählte " + Course.getTermName(evaluation) + " " + ex.getMessage() + " ist nicht vorhanden.<br>"
						+ "Wählen Sie bitte neu aus, welcher Rücklauf hier angezeigt werden soll.</p></html>" );
			}
		}
		resetCounters();
	}

	private void resetCounters() {
		for ( ResponseCountType type : ResponseCountType.values() ) {
			counts.put( type, 0 );
			rates.put( type, 0d );
		}
	}


	@Override
	public void execute() {
		LOGGER.log( Level.FINE, "Starting recalc...." );
		List<Course> lvs = surveyProvider.getSurveys( evaluation );
		int lvnum = lvs.size();

		resetCounters();
		// Schritt 1: Counter hochzählen
		ProgressReporter2 reporter = (this.progressListener == null) ? (ProgressReporter2) this : this.progressListener;
		// A zero maximum is replaced by the range 0 to 100 so progress can be shown.
		if ( this.progressMax == 0 ) {
			this.progressValue = 0;
			this.progressMax = 100;
		}

		int lvcounter = 0;
		for ( Course lv : lvs ) {
			reporter.fireProgress( lvcounter++, lvnum, this.progressValue, this.progressMax, "Berechne Rücklauf", Course.getTermName() + " " + lvcounter + " von " + lvnum );
			lv.invalidateCaches();
			// Cancelling throws out of the loop, so the counts stay partly summed.
			checkCanceled( "Neuberechnung des Rücklaufs abgebrochen. Ab sofort wird in diesem Projekt der Rücklauf nicht mehr auf dem Hauptbildschirm aktualisiert." );

			for ( ResponseCountType type : ResponseCountType.values() ) {
				counts.put( type, lv.countByStatus( type ) + counts.get( type ) );
			}
		}

		// Schritt 2: Quoten berechnen
		total = countResponses( lvs, evaluation.getProjectMode(), evaluation.getParticipantType() );
		hasData = total > 0;
		if ( hasData ) {
			for ( ResponseCountType type : ResponseCountType.values() ) {
				// Rates are shares of the total. With 30 in one category and a total of 120, the
				// rate is 0.25. If the total is zero, the rates stay 0.
				rates.put( type, (double) counts.get( type ) / total );
			}
		}
		LOGGER.log( Level.FINE, "Recalc done." );
	}

	/**
	 * Zählt die Rückläufe der Veranstaltungen. Bei Gruppenbefragungen ist das Ergebnis 0, sobald eine
	 * Veranstaltung keinen Rücklauf hat.
	 *
	 * @param lvs Die Veranstaltungen, für die die Rückläufe gezählt werden sollen.
	 * @param mode Der Projekt-Modus.
	 * @param pMode Der Teilnehmer-Modus.
	 * @return Die Anzahl der Befragungen.
	 */
	private int countResponses( List<Course> lvs, SurveyType mode, ParticipantType pMode ) {
		boolean isGroupSurvey;
		if(mode.requiresAssignment()){
			isGroupSurvey = pMode == ParticipantType.ANONYMOUS_GROUPS;
		}
		else {
			isGroupSurvey = pMode.isAnonymousSubtype();
		}
		int result = 0;
		for ( Course lv : lvs ) {
			int n = countSurveyResponses( lv );
			// In group surveys a single course without responses makes the whole total zero, so
			// hasData becomes false.
			if ( isGroupSurvey && n == 0 ) return 0;
			result += n;
		}
		return result;
	}

	/**
	 * Zählt die Rückläufe für eine Veranstaltung.
	 *
	 * @param lv Die Veranstaltung, für die die Rückläufe gezählt werden sollen.
	 * @return Die Anzahl der Befragungen.
	 */
	public static int countSurveyResponses( Course lv ) {
		Evaluation e = lv.getEvaluation();
		if ( e.getParticipantType().isAnonymousSubtype() ) {
			return lv.getParticipants();
		}
		else if ( e.getProjectMode().requiresAssignment() ) {
			return e.getResponseCount( lv );
		}
		else {
			// Without assignment every course reports the whole project's count.
			return e.getTotalResponseCount();
		}
	}

	/**
	 * Gib die Anzahl der Rückläufe der Veranstaltung zurück, oder wenn diese 0 ist, die Anzahl der anonymen Teilnehmer,
	 * so weit vorhanden sonst ebenfalls 0.
	 * @param c Die Veranstaltung.
	 * @return Die Anzahl der Rückläufe oder der anonymen Teilnehmer.
	 */
	public static int countResponsesOrAnonymous(Course c) {
		int anonymous = 0;
		int responses = countSurveyResponses( c );
		if ( responses > 0 ) {
			return responses;
		}
		Evaluation p = c.getEvaluation();
		// The anonymous count is used only with a global token and anonymous participants without
		// groups.
		if ( PasswordUtils.hasGlobalToken( p ) && p.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS ) {
			anonymous = p.getAnonymousParticipantCount();
		}
		return anonymous;
	}

	/**
	 * @param type Art des Rückläufers
	 * @return Die Anzahl der Rückläufer dieser Art über das gesamte Projekt.
	 */
	public int getCount( ResponseCountType type ) {
		return counts.get( type );
	}

	/**
	 * @return true, wenn Rückläufe gezählt wurden.
	 */
	public boolean hasData() {
		return hasData;
	}

	/** @return false, wenn keine Rückläufe angezeigt werden sollen. */
	public boolean hasSurveySource() {
		return this.surveyProvider != NO_SURVEYS;
	}

	/**
	 * @param type Art des Rückläufers
	 * @return Der Anteil der Kategorie an allen Rückläufern (0-1), oder 0 falls das Projekt keine Rückl\u00e4ufer enthält.
	 */
	public double getRate( ResponseCountType type ) {
		return rates.get( type );
	}

	/**
	 * @return Die Anzahl der Rückläufer (aller Art)
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * Liefert den benutzerfreundlichen Namen dieser Aktionen.
	 */
	@Override
	public String getName() {
		return "Rücklauf berechnen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	public String getProviderName() {
		return providerName;
	}

	public boolean isProject( Evaluation e ) {
		return e.equals(this.evaluation);
	}

	/** Liefert die Surveys eines Projekts, die gerade online sind. */
	public static final SurveyProvider2 ONLY_RUNNING_SURVEYS = e -> e.getCourses().stream()
			.filter(c -> c.getOnlineRunStatus() == EvaluationStatus.RUN).collect(Collectors.toList());

	/** Liefert alle Surveys-Objekte die zu einem Projekt gehören */
	public static final SurveyProvider2 ALL_SURVEYS = e -> e.getCourses();
	/**
	 * Ein Survey-Provider, der eine leere Liste liefert.
	 */
	public static final SurveyProvider2 NO_SURVEYS = e -> List.of();
}
