package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Supplies the data sets offered by a data search, either per question or independent of any
 * question.
 */
public interface OptionProvider {
	/**
	 * Liefert alle Angabemöglichkeiten dieser Datensuche zur angegebenen Frage.
	 * @param question Frage
	 */
	DataSet[] optionsFor(Frage question);
	
	/**
	 * Liefert alle Angabemöglichkeiten dieser Datensuche, die nicht zu einer Frage gehören.
	 */
	DataSet[] allOptions();

	default DataSet[] answersFor(Frage question) {
		return optionsFor(question);
	}

	default DataSet[] defaultAnswers() {
		return allOptions();
	}
}
