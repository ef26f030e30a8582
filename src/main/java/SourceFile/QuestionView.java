package SourceFile;

import javax.swing.JComponent;

/**
 * Ein Stellvertreter für eine Frage, ein Gruppentext-Panel oder ein Label-Panel
 * 
 */
public interface QuestionView {
	/**
	 * Gib eine Swing-JComponent, also den Teil, der gezeichnet werden soll
	 * 
	 * @return JComponent, wie es auf Screen angezeigt wird
	 */
	JComponent asComponent();

	/**
	 * Reiche ein Ereignis an die Frage weiter
	 * 
	 * @param evt
	 *            Das Ereignis, was geschehen ist
	 */
	void onEvent(StatisticsModel evt);

	/**
	 * Entferne alle Selektionen in dieser Frage
	 */
	void clear();

	/**
	 * Aktualisiere diese Ansicht
	 */
	void refresh();

	/**
	 * Die Frage, der das View entspricht
	 * 
	 * @return Frage
	 */
	SurveyItem2 getQuestion();

	/**
	 * Ändere Sichtbarkeit dieser Ansicht
	 * 
	 * @param questions
	 *            Flags zu den Fragen des Fragebogens
	 */
	void updateVisibility(boolean[] questions);
}
