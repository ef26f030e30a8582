/*
 * Picks the text encoding of a stream in one pass. A byte order mark, when present, decides
 * directly; otherwise up to BYTE_LIMIT bytes are fed to CharsetCandidates until only compatible
 * encodings remain. detect consumes and closes the stream and may be called once per instance;
 * hasBom reports afterwards whether a mark decided. Failures surface as CharsetException, which
 * SneakyThrows lets through without a throws clause.
 */
package SourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;

import org.apache.commons.io.ByteOrderMark;
import org.jetbrains.annotations.NotNull;

public class CharsetDetector{

    // Abgesehen von BOM wird im Text nach den ersten 512000 Bytes abgebrochen.
    private static final int BYTE_LIMIT = 512000;

    @NotNull private final InputStream input;
    private final CharsetCandidates candidates = new CharsetCandidates();
    private boolean    bomFound;
    private long         bytesRead = 0L;


    public CharsetDetector(Path path) throws IOException {
        this(Files.newInputStream(path));
    }

    public CharsetDetector(@NotNull final InputStream input){
        this.input = input;
    }

    /**
     * Erkennt den Zeichensatz, der zum Lesen des Streams benutzt werden soll.
     *
     * Zuerst wird geprueft, ob eine Byte Order Mark (BOM) vorhanden ist. Wenn vorhanden wird die der
     * dazugehoerige Zeichensatz('TextEncoding') gelesen.
     *
     * Falls keine BOM vorhanden ist, lese es den Eingabestream byte fuer byte und pruefe gegen
     * Sets von Charsets. Ungültige Bytes lassen die Charsets ausscheiden.
     *
     * @return Den entsprechenden Charset für den Stream
     */
    @SneakyThrows
    @NotNull
    public TextEncoding detect()
    {
        // bytesRead also serves as the used-once flag: it is nonzero after a BOM or after at least
        // one byte has passed the loop.
        if (bytesRead>0)
            throw new IllegalStateException("Instances of " + getClass().getSimpleName() + " can only be used once.");
        try(BomSkippingInputStream strm = new BomSkippingInputStream(input)){
            // Finden des dem BOM entsprechenden Character Sets:
            final ByteOrderMark bom = strm.getBOM();
            if (bom!=null)
                return detectFromBom(bom);
            int thisByte;
            // Reading stops at the byte limit, at end of stream (-1), at a zero byte, or as soon
            // as eliminate leaves no candidate. Example: a lone 0xE4 followed by a space rules out
            // UTF-8, because the space is not a continuation byte, but ISO-8859-15 and CP-1252
            // remain.
            while (bytesRead < BYTE_LIMIT && (thisByte = strm.read())>0 && candidates.eliminate(thisByte))
                bytesRead++;
            // An empty candidate set means every encoding met an invalid byte, so the exception
            // lists the supported ones.
            return candidates.firstCandidate()
                    .orElseThrow(() -> new CharsetException("Der Zeichensatz konnte nicht ermittelt werden."));
        }
    }

    @SneakyThrows
    @NotNull
    private TextEncoding detectFromBom(final ByteOrderMark bom)
    {
        bomFound = true;
        // Counting the BOM bytes also trips the used-once check in detect.
        bytesRead += bom.length();
        final String cs = bom.getCharsetName();

        if (!Charset.isSupported(cs))
            throw new CharsetException("Der im Dokument erkannte Zeichensatz \"%s\" ist auf diesem System nicht verfügbar.", cs);

        final Charset charSet = Charset.forName(cs);
        // No byte has eliminated anything at this point, so the mark resolves only if some
        // TextEncoding's charset equals the charset it names; otherwise this throws.
        return candidates.findForCharset(charSet)
                .orElseThrow(() -> new CharsetException("Nicht unterstützter Zeichensatz: %s", charSet.name()));
    }

    /**
     * Zeigt an, ob der Text anhand eines BOM-Headers identifiziert wurde.
     * Erst nachdem {@link #detect} aufgerufen wurde.
     *
     * @return {@code true}, falls ein BOM-Header gefunden wurde.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean hasBom(){
        return bomFound;
    }
}
