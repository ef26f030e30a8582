package SourceFile;

import java.util.Comparator;

import org.danekja.java.misc.serializable.SerializableComparator;

public class ComparatorUtil implements SerializableComparator<String> {
	 public static final ComparatorUtil INSTANCE = new ComparatorUtil();

	 /*
	  * The natural string order under the names that tables, lists and sorters use. The table
	  * columns hand it on as the comparator of their own value type, so it is kept raw.
	  */
	 @SuppressWarnings("rawtypes")
	 public static final Comparator STRING_COMPARATOR = INSTANCE;
	 public static final Comparator<String> STRING_ORDER = INSTANCE;
	 public static final Comparator<String> ALPHABETICAL = INSTANCE;
	 public static final Comparator<String> BY_NAME = INSTANCE;
	 public static final Comparator<String> DEFAULT_ORDER = INSTANCE;

	 public static int compareNames(String s1, String s2) {
		 return compareNatural(s1, s2);
	 }
	 
	 public  int compareStrings(String s, String t2) {
	        return compareNatural(s, t2);
	    }

	    /**
	     * Compares two strings character by character, comparing runs of digits
	     * by their numeric value. Digits sort before other characters, letters
	     * after them.
	     * 
	     * @param s1
	     * @param s2
	     * @return a negative number, <code>0</code> or a positive number
	     */
	    public static int compareNatural(String s1, String s2) {
	        // Null sorts before any string, and two nulls are equal.
	        if (s1 == null) {
	            if (s2 == null) {
	                return 0;
	            }
	            return -1;
	        }
	        if (s2 == null) {
	            return 1;
	        }

	        int thisMarker = 0;
	        int thatMarker = 0;
	        int s1Length = s1.length();
	        int s2Length = s2.length();

	        int result = 0;
	        // The loop stops at the first difference or at the end of either string. Equal
	        // prefixes are then ordered by length, so "ab" comes before "abc".
	        while (result == 0 && thisMarker < s1Length && thatMarker < s2Length) {
	            char thisCh = s1.charAt(thisMarker);
	            char thatCh = s2.charAt(thatMarker);

	            if (Character.isDigit(thisCh)) {
	                if (Character.isDigit(thatCh)) {
	                    // The helper returns the result and the index of the last digit compared
	                    // in each run; the increments below then move past that digit.
	                    int[] result2 = compareDigitRuns(s1, s2, s1Length, s2Length,
	                            thisMarker, thatMarker);
	                    result = result2[0];
	                    thisMarker = result2[1];
	                    thatMarker = result2[2];
	                } else {
	                    result = -1; // digits are smaller than other characters
	                }
	            } else if (Character.isLetter(thisCh)) {
	                if (Character.isLetter(thatCh)) {
	                    // compare two letters
	                    result = compareChars(true, s1, s2, thisMarker, thatMarker);
	                } else {
	                    result = 1; // letters are larger than other characters
	                }
	            } else if (Character.isDigit(thatCh)) {
	                result = 1; // digits are smaller than other characters
	            } else if (Character.isLetter(thatCh)) {
	                result = -1; // letters are larger than other characters
	            } else {
	                // compare two non-alphanumeric chars
	                result = compareChars(false, s1, s2, thisMarker, thatMarker);
	            }

	            thisMarker++;
	            thatMarker++;
	        }
	        // A length tiebreak is applied only when no difference was found; a difference inside
	        // the common part always decides first.
	        return (result == 0) ? s1Length - s2Length : result;
	    }

	    private static int[] compareDigitRuns(String s1, String s2, int s1Length,
	            int s2Length, int thisMarker, int thatMarker) {
	        // == the first index after the digit run in s1
	        int thisEnd;
	        for (thisEnd = thisMarker + 1; thisEnd < s1Length && Character.isDigit(s1.charAt(thisEnd)); thisEnd++) {
	        }
	        int thisRunLength = thisEnd - thisMarker;
	        // skip the leading zeros
	        for (; thisMarker < thisEnd && s1.charAt(thisMarker) == '0'; thisMarker++) {
	        }

	        int thatEnd;
	        for (thatEnd = thatMarker + 1; thatEnd < s2Length && Character.isDigit(s2.charAt(thatEnd)); thatEnd++) {
	        }
	        int thatRunLength = thatEnd - thatMarker;
	        for (; thatMarker < thatEnd && s2.charAt(thatMarker) == '0'; thatMarker++) {
	        }

	        // compare the lengths of the significant digits first
	        int result = (thisEnd - thisMarker) - (thatEnd - thatMarker);
	        if (result != 0) {
	            return new int[] { result, thisMarker, thatMarker };
	        }

	        // Runs of equal length are compared digit by digit, which matches numeric order.
	        while (thisMarker < thisEnd && thatMarker < thatEnd) {
	            int diff = s1.charAt(thisMarker++) - s2.charAt(thatMarker++);
	            if (diff != 0) {
	                return new int[] { diff, thisMarker, thatMarker };
	            }
	        }
	        // back to the last digit; the caller moves past it
	        thisMarker--;
	        thatMarker--;

	        // equal values: the run with more leading zeros is smaller
	        return new int[] { thatRunLength - thisRunLength, thisMarker, thatMarker };

	    }

	    private static int compareChars(boolean letters, String s1, String s2,
	            int thisMarker, int thatMarker) {
	        char c1 = s1.charAt(thisMarker);
	        char c2 = s2.charAt(thatMarker);
	        if (c1 != c2) {
	            if (letters) {
	                // Different letters are compared through Messages.compareLoosely; other
	                // characters are compared by their char code.
	                return Messages.compareLoosely(String.valueOf(c1), String.valueOf(c2));
	            }
	            return c1 - c2;
	        }
	        return 0;
	    }
	    
	    
		@Override
		public int compare(String o1, String o2) {
			return compareStrings(o1, o2);
		}
}
