package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;

/**
 * Bietet eine Kapselung zum Vergleich auf null basierender bzw. geschützter Kriterien vor. Es wird nach dem Dateinamen verglichen, der bei einem null-Wert, immer vor einem gültigem plaziert wird.
 */
public class NullSafeNameComparator implements Comparator {



	/**
	 * Hilfsmethode zum Vergleich auf null basierendem Namen.
	 * @param o1 Erster ImgRecPair
	 * @param o2 Zweiter ImgRecPair
	 * @return Compare-Resultat zweier Strings über ImgRecPair
	 */
	@SuppressWarnings( "WeakerAccess" )
	public int compareByName(ImgRecPair o1, ImgRecPair o2 ) {
        	// Null pairs sort before non-null ones, and two nulls are equal; non-null pairs are
        	// compared by getRecFile.
        	return o1 == null ? (o2 == null) ? 0 : -1 : (o2 == null) ? 1 : Stuff.COMPARATOR.compare( o1.getRecFile(), o2.getRecFile());
	}


	@Override
	public int compare( Object a, final Object b ) {
		// A raw Comparator; any element that is not an ImgRecPair throws ClassCastException.
		final ImgRecPair o1 = (ImgRecPair) a;
		final ImgRecPair o2 = (ImgRecPair) b;
		return compareByName(o1,o2);
	}

}
