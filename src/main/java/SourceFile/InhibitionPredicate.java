package SourceFile;

/**
 * Specifies conditions for inhibition of setting editing.
 */
@FunctionalInterface
public interface InhibitionPredicate {

	boolean isInhibited(Setting2 setting2, Evaluation evaluation);
	
}
