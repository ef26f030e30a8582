/*
 * Static helpers for random numbers and strings, all drawing on one shared SecureRandom. The
 * string methods come down to randomChars over either lower case letters or the 62 letters and
 * digits, with fixed lengths for identifiers, names and verify tokens.
 */
package SourceFile;

import java.security.SecureRandom;

/**
 * Random numbers and strings for codes, tokens, passwords and test data. One secure generator
 * serves all callers, since tokens, API keys and PDF passwords must not be predictable.
 */
public final class RandomUtil {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    /**
     * 26 upper case letters, 26 lower case letters and 10 digits, 62 characters in all.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + LETTERS + "0123456789";

    /**
     * Length of shortlink names and generated names.
     */
    private static final int IDENTIFIER_LENGTH = 8;

    /**
     * Length of the verify token of integrated PDF forms.
     */
    private static final int VERIFY_TOKEN_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /**
     * @return a number from min (inclusive) to max (exclusive), so that an array length can be
     *         passed as max
     */
    public static int randomBetween(int min, int max) {
        // There is no guard here: when max is not above min, nextInt throws
        // IllegalArgumentException. randomBetween(3, 7) gives 3 to 6.
        return min + RANDOM.nextInt(max - min);
    }

    /**
     * @return a number from 0 (inclusive) to bound (exclusive)
     */
    public static int randomBelow(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }

    /**
     * @return true with the given chance in percent
     */
    public static boolean percentChance(int percent) {
        // Values 0 to 99 are drawn, so percent 25 is true with a chance of 25 in 100.
        return RANDOM.nextInt(100) < percent;
    }

    public static boolean randomBoolean() {
        return RANDOM.nextBoolean();
    }

    /**
     * @return letters and digits of the given length
     */
    public static String randomText(int length) {
        return randomChars(ALPHANUMERIC, length);
    }

    /**
     * @return letters and digits of the given length, as used for codes and keys
     */
    public static String randomString(int length) {
        // The same as randomText, drawing from the same 62 characters.
        return randomText(length);
    }

    /**
     * @return lower case letters of the given length
     */
    public static String randomWord(int length) {
        return randomChars(LETTERS, length);
    }

    /**
     * @return letters and digits only, as shortlink names require
     */
    public static String randomIdentifier() {
        // 8 characters from 62, so there are 62 to the power of 8 possible names.
        return randomText(IDENTIFIER_LENGTH);
    }

    /**
     * @return a name of lower case letters, for key store aliases and unknown user names
     */
    public static String randomName() {
        return randomWord(IDENTIFIER_LENGTH);
    }

    /**
     * @return the token that an integrated PDF form carries and its course stores to check it later
     */
    public static String randomVerifyToken() {
        // 16 characters from letters and digits.
        return randomText(VERIFY_TOKEN_LENGTH);
    }

    private static String randomChars(String alphabet, int length) {
        // The StringBuilder constructor throws NegativeArraySizeException for a negative length;
        // length 0 gives an empty string.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position is drawn on its own, so characters may repeat.
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
