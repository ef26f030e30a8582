/*
 * Tracks which encodings a byte stream can still be in. Each candidate owns a predicate that is
 * fed every byte and answers true once that byte rules the candidate out. CharsetDetector feeds
 * bytes through eliminate and then asks for the first survivor, or it looks a candidate up by
 * charset when a byte order mark has already decided.
 */
package SourceFile;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Optional;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * A set of candidates for the encoding of a text doccument. This is the set of supported charsets.
 * Candidates are removed according to what bytes were read in the doccument. When every element
 * is ruled out, there is no way to load the document in the correct encoding. The first remaining
 * candidate is the preferred charset.
 *
 */
class CharsetCandidates
{
    /**
     * EnumMap keeps its keys in TextEncoding declaration order, and that order decides which
     * surviving candidate firstCandidate returns.
     */
    private final EnumMap<TextEncoding,Predicate<Integer>> remaining = new EnumMap<>(TextEncoding.class);

    /**
     * The UTF-8 predicate keeps state across bytes, so each instance creates fresh predicates.
     */
    CharsetCandidates()
    {
        remaining.put(TextEncoding.UTF_8, new Utf8Validator());
        remaining.put(TextEncoding.ISO_8859_15, new Iso885915Validator());
        remaining.put(TextEncoding.CP_1252, new ControlCharValidator());
    }

    /**
     * Eliminates candidates that can not be the actual charset of the document. The candidate is
     * eliminated based on the serie of bytes added to this method. If an invalid character or sequence
     * is passed to this method, the candidate is removed from this set
     *
     * @param c the Character sequence that can eliminate some candidates.
     * @return true if there is still some candidates left.
     */
    boolean eliminate(final int c)
    {
        // Every remaining predicate sees each byte, and a removed candidate never comes back.
        // Example: byte 0x81 is rejected by all three predicates, which leaves the map empty, so
        // the method returns false.
        remaining.values().removeIf(v -> v.test(c));
        return !remaining.isEmpty();
    }

    @NotNull
    Optional<TextEncoding> findForCharset(final Charset charset)
    {
        return StreamEx.of(remaining.keySet())
                       .filterBy(TextEncoding::getCharset, charset)
                       .findFirst();
    }

    @NotNull
    public Optional<TextEncoding> firstCandidate(){ return StreamEx.of(remaining.keySet()).findFirst(); }
}
