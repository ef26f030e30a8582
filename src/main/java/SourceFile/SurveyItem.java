package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

/**
 * Gemeinsame Schnittstelle für Freitexte und Kommentare einer Umfrage
 */
public interface SurveyItem {
	/**
	 * @return die zugehörige Frage
	 */
	public Frage getQuestion();

	/**
	 * @return die Reihenfolge des Eintrags
	 */
	public Integer getOrder();

	/**
	 * @return die Nummer des Eintrags
	 */
	public Integer getNumber();


	public Course getSurvey();


	public Person getAppointment();


	public String getText();

	/**
	 * Comments are currently the only source of items.
	 */
	static List<? extends SurveyItem>listItems(Course course, boolean showPreliminaryResults, DataSourceType dataSource){
		return new ArrayList<>(Comment.loadAllForEvaluation( course, showPreliminaryResults, dataSource));
	}
}
