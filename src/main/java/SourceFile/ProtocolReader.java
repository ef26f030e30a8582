package SourceFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dies ist eine vereinfachte Variante des BufferedReaders, die zeilenweise von einem Socket liest.
 * <ul>
 * <li>Es kann immer nur eine Zeile gelesen werden.</li>
 * <li>Auf die nächste Zeile kann vorausgeschaut werden, ohne sie zu verbrauchen.</li>
 * <li>Das Lesen macht keine I/O-Exceptions</li>
 * </ul>
 */
public class ProtocolReader {
    private static Logger logger = Logger.getLogger(ProtocolReader.class.getName());
    /**
     * A peeked line may be at most this many characters; a longer line makes reset fail and throw
     * an IOException.
     */
    private static int readAheadLimit = 0x3BA9;
    private BufferedReader reader;
    private Socket socket;

    public ProtocolReader(Socket s) {
        socket = s;
        try {
            // If stream creation fails, reader stays null and every method except skipLine then
            // throws a NullPointerException.
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.log(Level.SEVERE,"Error while creating BufferedReader.");
        }
    }

    /**
     * Despite the parameter name, setSoTimeout takes milliseconds, so the value passed is used as
     * milliseconds.
     */
    public void setTimeout(int tenthSeconds) {
        try {
            socket.setSoTimeout(tenthSeconds);
        } catch (SocketException e) {
            logger.log(Level.SEVERE, "Exception: ", e);
        }
    }



    public void resetTimeout() {
        try {
            // A timeout of 0 means reads block without limit.
            socket.setSoTimeout(0);
        } catch (SocketException e) {
            logger.log(Level.SEVERE, "Exception: ", e);
        }
    }

    /**
     * Werfen Sie einen Blick auf die Zeile. Der BufferedReader wird danach wieder zurückgesetzt.
     * @return die aktuelle Zeile.
     */
    public String peekLine()  {
        String result;
        try {
            // Mark, read, then reset, so the next read returns the same line again.
            reader.mark(readAheadLimit);
            result = reader.readLine();
            reader.reset();
        } catch (IOException e) {
            logger.log(Level.INFO, "BufferedReader dead. Closing socket.");
            try {
                // A failed read closes the socket; if closing also fails, the whole process exits
                // with status 42.
                socket.close();
            } catch (IOException e1) {
                logger.log(Level.FINE, "Zombie socket.");
                System.exit(42);
            }
            return null;
        }
        return result != null ? result : null;
    }


    /**
     * Lesen Sie eine Zeile, die mit einer gegebenen Zeichenkette anfängt. Ist die Zeichenkette nicht gegeben
     * oder folgt keine Zahl, wird eine UnexpectedMessageException geworfen.
     * @param expectedValue die Zeichenkette
     * @return den Wert, der auf die Zeichenkette folgt
     * @throws UnexpectedMessageException falls die Zeichenkette nicht gefunden wurde
     */
    public int readInt(String expectedValue) throws UnexpectedMessageException  {
        try {
            reader.mark(readAheadLimit);
            final String preFetch = reader.readLine();
            // Matching ignores case. End of stream is reported as an UnexpectedMessageException.
            if (preFetch == null) {
                throw new UnexpectedMessageException("Expected: \"" + expectedValue + "\", got: null");
            }
            if (!preFetch.toLowerCase().startsWith(expectedValue.toLowerCase())) {
                // On a mismatch the line is pushed back, so the caller can try another key.
                reader.reset();
                throw new UnexpectedMessageException("Expected: \"" + expectedValue + "\", got: \"" + preFetch + "\"");
            } else {
                if (preFetch.indexOf(' ') < 0) {
                    throw new UnexpectedMessageException("No number after \"" + expectedValue + "\"");
                }
                // The number is the text after the first space. The key's length is not used, so
                // the first word may differ from the key.
                String substring = preFetch.substring(preFetch.indexOf(' ')).trim();
                // Integer.MAX_VALUE has 10 digits, so the limit is 10 and longer numbers are cut to
                // 9 digits.
                final int maxLargeValue = String.valueOf(Integer.MAX_VALUE).length();
                if (substring.length() > maxLargeValue) {
                    final String shorterSubstring = substring.substring(0, maxLargeValue-1);
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "Shortening \"" + substring + "\" to \""
                                + shorterSubstring + "\".");
                    }
                    substring = shorterSubstring;
                }
                return Integer.parseInt(substring);
            }
        } catch (NumberFormatException e) {
            throw new UnexpectedMessageException("No integer after \"" + expectedValue + "\"");
        } catch (IOException e) {
            // An I/O error returns -1, which cannot be told apart from a real value of -1.
            return -1;
        }
    }

    /**
     * Lesen Sie den Wert, die bei einer Schlüssel-Wert-Paar-Zeile folgt. Ist der Schlüssel nicht gegeben,
     * wird eine UnexpectedMessageException geworfen.
     * @param expectedValue der Schlüssel
     * @return den Wert, der auf die Zeichenkette folgt
     * @throws UnexpectedMessageException falls die Zeichenkette nicht gefunden wurde
     */
    public String readValue(String expectedValue) throws UnexpectedMessageException {
        String result;
        try {
            reader.mark(readAheadLimit);
            final String preFetch = reader.readLine();
            // As in readInt, end of stream is reported as an UnexpectedMessageException.
            if (preFetch == null) {
                throw new UnexpectedMessageException("Expected: \"" + expectedValue + "\", got: null");
            }
            if (!preFetch.toLowerCase().startsWith(expectedValue.toLowerCase())) {
                reader.reset();
                throw new UnexpectedMessageException("Expected: \"" + expectedValue + "\", got: \"" + preFetch + "\"");
            } else {
                if (preFetch.indexOf(' ') < 0) {
                    // A key with no value gives an empty string, not null.
                    result = "";
                } else {
                    result = preFetch.substring(preFetch.indexOf(' ')+1).trim();
                }
            }
        } catch (IOException ignored) {
            throw new UnexpectedMessageException("I/O-Error:" + ignored.toString());
        }
        return result;
    }


    /**
     * Lesen Sie die Worte, die bei einer Schlüssel-Wert-Paar-Zeile folgen. Ist der Schlüssel nicht gegeben,
     * wird eine UnexpectedMessageException geworfen.
     * @param expectedValue der Schlüssel
     * @return die Worte, die auf die Zeichenkette folgen, oder null bei einem I/O-Fehler
     * @throws UnexpectedMessageException falls die Zeichenkette nicht gefunden wurde
     */
    public String[] readTokens(String expectedValue) throws UnexpectedMessageException {
        String[] result = null;
        try {
            reader.mark(readAheadLimit);
            final String preFetch = reader.readLine();
            if (preFetch == null) {
                throw new UnexpectedMessageException("Expected: \"" + expectedValue + "\", got: null");
            }
            if (!preFetch.toLowerCase().startsWith(expectedValue.toLowerCase())) {
                reader.reset();
                throw new UnexpectedMessageException("Expected: \"" + expectedValue + "\", got: \"" + preFetch + "\"");
            } else {
                // The trim ignores a trailing space, so "key " returns an empty array.
                if (preFetch.trim().indexOf(' ') < 0) {
                    result = new String[0];
                } else {
                    // Tokens are split on single spaces, and each one is decoded so that encoded
                    // spaces inside a token are restored.
                    result = preFetch.substring(preFetch.indexOf(' ')+1).trim().split(" ");
                    for (int i = 0; i < result.length; i++) {
                        result[i] = ClientHandler.decodeSpaces(result[i]);
                    }
                }
            }
        } catch (IOException ignored) {
            // result bleibt null
        }
        return result;
    }


    /**
     * Überspringen Sie die aktuelle Zeile.
     */
    public void skipLine() {
        // Guards against a failed constructor; the other read methods have no such check.
        if (reader == null) {
            return;
        }
        try {
            reader.readLine();
        } catch (IOException ignored) {
            // Lesefehler werden ignoriert
        }
    }

    /**
     * Returns the raw socket stream; reading from it directly skips anything already buffered in
     * reader.
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }
}
