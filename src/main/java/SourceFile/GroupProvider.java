package SourceFile;

/**
 * Interface, das die Gruppierung einer Statistik liefert
 */
public interface GroupProvider {

	 /**
	  * The filter that defines the groups.
	  */
	 QuestionnaireFilter getGrouping();
}
