/*
 * Converts participant ids to and from five-character barcode texts, and checks exam ids before
 * they are printed as barcode 128. encode writes the id in base 95 with one printable character
 * per digit, most significant first, and decode reverses it; the other parse and format methods
 * only delegate to these two. checkValue and validate return a message text instead of throwing,
 * so a form can show the problem, and validate adds the spacing rule on top of checkValue.
 */
package SourceFile;

/**
 * The barcode 128 values of the exam sheets: a participant id is written as a fixed-length number
 * to the base of the printable ASCII characters, with the space as zero, so small ids start with
 * spaces; exam ids are short texts of the same characters.
 */
public final class BarcodeUtil {

    /**
     * Number of characters of a participant's barcode.
     */
    public static final int CODE_LENGTH = 5;

    /**
     * Longest text of a barcode column.
     */
    public static final int LENGTH = CODE_LENGTH;

    /**
     * The lowest printable character, the digit zero of a participant's barcode.
     */
    private static final char FIRST_CHARACTER = ' ';

    /**
     * The highest printable character of barcode 128.
     */
    private static final char LAST_CHARACTER = '~';

    /**
     * 95 digits, one per character from the space (32) to the tilde (126); five of them cover 95^5
     * = 7,737,809,375 values, more than any int id.
     */
    private static final int BASE = LAST_CHARACTER - FIRST_CHARACTER + 1;

    private BarcodeUtil() {
    }

    /**
     * @return whether barcode 128 can hold the character in a code
     */
    public static boolean isValidCharacter(char character) {
        return character >= FIRST_CHARACTER && character <= LAST_CHARACTER;
    }

    /**
     * Writes a participant id as its barcode, e.g. 41405 becomes "  $Wp".
     *
     * @throws IllegalArgumentException if the id is negative or needs more than CODE_LENGTH
     *                                  characters
     */
    public static String encode(int id) {
        if (id < 0) {
            throw new IllegalArgumentException("Negative id " + id);
        }
        char[] code = new char[CODE_LENGTH];
        int rest = id;
        // Fills the digits from the right, so the least significant digit comes last; e.g. 95
        // leaves remainder 0 (a space), then 1 ('!'), giving three spaces, '!', then a space.
        for (int i = CODE_LENGTH - 1; i >= 0; i--) {
            code[i] = (char) (FIRST_CHARACTER + rest % BASE);
            rest /= BASE;
        }
        if (rest != 0) {
            throw new IllegalArgumentException("Id too large for a barcode: " + id);
        }
        return new String(code);
    }

    /**
     * The barcode printed for a participant, see {@link #encode(int)}.
     */
    public static String formatValue(int id) {
        return encode(id);
    }

    /**
     * Reads the participant id from a scanned barcode.
     *
     * @throws IllegalArgumentException if the code does not have CODE_LENGTH characters, holds a
     *                                  character that barcode 128 cannot hold, or is out of the
     *                                  range of ids
     */
    public static int decode(String code) {
        // Only exactly five characters are read, so the leading spaces of small ids must survive
        // scanning; a trimmed code is rejected here.
        if (code == null || code.length() != CODE_LENGTH) {
            throw new IllegalArgumentException("Barcode must have " + CODE_LENGTH + " characters: " + code);
        }
        // Accumulates in a long because five digits reach up to 95^5 - 1 = 7,737,809,374, past
        // Integer.MAX_VALUE; the check after the loop rejects such codes before the int cast could
        // wrap.
        long id = 0;
        for (int i = 0; i < code.length(); i++) {
            char character = code.charAt(i);
            if (!isValidCharacter(character)) {
                throw new IllegalArgumentException("Invalid barcode character: " + character);
            }
            id = id * BASE + (character - FIRST_CHARACTER);
        }
        if (id > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Barcode out of the range of ids: " + code);
        }
        return (int) id;
    }

    /**
     * The participant id of a scanned barcode, see {@link #decode(String)}.
     */
    public static int parseId(String code) {
        return decode(code);
    }

    /**
     * The participant id of an imported barcode, see {@link #decode(String)}.
     */
    public static int parseBarcode(String code) {
        return decode(code);
    }

    /**
     * The participant id of a recognized barcode as decimal text, see {@link #decode(String)}.
     */
    public static String extractId(String code) {
        return String.valueOf(decode(code));
    }

    /**
     * Checks that a code can be printed as barcode 128 on a sheet.
     *
     * @return null if it can, else what is wrong with it
     */
    public static String checkValue(String code) {
        // Unlike decode, this accepts codes shorter than five characters, since an exam id need
        // not be a padded number; null and the empty text get the same message.
        if (code == null || code.isEmpty()) {
            return "Der Barcode ist leer.";
        }
        if (code.length() > CODE_LENGTH) {
            return "Der Barcode darf höchstens " + CODE_LENGTH + " Zeichen lang sein.";
        }
        for (int i = 0; i < code.length(); i++) {
            if (!isValidCharacter(code.charAt(i))) {
                return "Das Zeichen '" + code.charAt(i) + "' ist in einem Barcode nicht erlaubt.";
            }
        }
        return null;
    }

    /**
     * Checks an exam id: it must be printable as barcode (see {@link #checkValue(String)}) and
     * stay the same when the sheets trim and join its spaces.
     *
     * @return null if it is valid, else what is wrong with it
     */
    public static String validate(String examId) {
        String problem = checkValue(examId);
        if (problem != null) {
            return problem;
        }
        // Compares with the sheet's own formatting of the id, so any text that formatting would
        // change is refused and the printed code stays equal to the stored one.
        if (!examId.equals(CoverPageBase.formatBarcode128(examId))) {
            return "Der Barcode darf nicht mit Leerzeichen beginnen oder enden und keine doppelten Leerzeichen enthalten.";
        }
        return null;
    }

    /**
     * Checks the exam id printed on the sheets, see {@link #validate(String)}.
     */
    public static String getBarcode128Error(String examId) {
        return validate(examId);
    }

    /**
     * @return a new random exam id of letters and digits, which {@link #validate(String)} accepts
     */
    public static String generate() {
        // The id has CODE_LENGTH characters, so it also stays within the length limit of
        // checkValue.
        return RandomUtil.randomText(CODE_LENGTH);
    }

    /**
     * The text the fill button puts into an exam's name, a new exam id, see {@link #generate()}.
     */
    public static String generateFillText() {
        return generate();
    }
}
