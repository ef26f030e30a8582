/*
 * Candidate filter for UTF-8. feed is called once per byte and tracks how many continuation bytes
 * the current multi-byte sequence still needs, returning true at the first byte that breaks the
 * pattern. The counters of two-, three- and four-byte sequences are used only by the end-of-input
 * check.
 */
package SourceFile;

import java.util.function.Predicate;

/**
 * Ermittelt anhand des Formates der übergebenen Bytes, ob der Text UTF-8 sein kann.
 *
 * Aufbau von UTF-8:
 *
 * <pre>
 * |---------------+--------+-----------------+------------+------------+------------+------------|
 * | Unicode       | UTF-8                                                             | UTF-8
 * |               | Byte 1 | Byte 2          | Byte 3     | Byte 4     |
 * |---------------+--------+-----------------+------------+------------+------------|
 * | U+000000 – 7F | 0xxx   |                 |            |            |  0–127
 * | U+000080 – 7FF| 110x   | 10xx            |            |            | 192–223 128–191
 * | U+000800 –FFFF| 1110   | 10xx            | 10xx       |            | 224–239 128–191 128–191
 * | U+010000 –10FF| 1111   | 10xx            | 10xx       | 10xx       | 240–247 128–191 128–191 128–191
 * |---------------+--------+-----------------+------------+------------+------------|
 * </pre>
 */
class Utf8Validator implements Predicate<Integer>
{

    private int remainingBytes = 0;
    private int twoByteSeqs    = 0;
    private int threeByteSeqs  = 0;
    private int fourByteSeqs   = 0;

    /**
     * Prüft, ob eine Folge von Byte dem Format von UTF-8 entspricht.
     *
     * @param charCode das neue hinzuzufügende Byte
     *
     * @return true, wenn das hinzugefügte Byte die Folge ungültig macht,
     * false, wenn die Folge bisher gültig ist.
     */
    public boolean feed(final Integer charCode)
    {
        // A negative value marks end of input. It rejects UTF-8 when a sequence is unfinished, or
        // when no multi-byte sequence was seen at all.
        if (charCode < 0) return remainingBytes > 0 || (twoByteSeqs + threeByteSeqs + fourByteSeqs) < 1;
        if (remainingBytes > 0)
        {
            // A continuation byte must have the form 10xxxxxx.
            if ((charCode & 0xC0) != 0x80) return true;
            remainingBytes--;
        }
        else if ((charCode & 0x80) != 0x00)
        {
            // A byte starting with 10 while no sequence is open is a stray continuation byte.
            // Example: 0xC3 sets one expected byte and counts a two-byte sequence; 0xA4 then
            // matches 10xxxxxx and completes it.
            if ((charCode & 0x40) == 0x00) return true;
            remainingBytes++;
            if ((charCode & 0x20) == 0x00) twoByteSeqs++;
            else
            {
                remainingBytes++;
                if ((charCode & 0x10) == 0x00) threeByteSeqs++;
                else
                {
                    remainingBytes++;
                    // Lead bytes 0xF8 and above are rejected.
                    if ((charCode & 0x08) != 0x00) return true;
                    fourByteSeqs++;
                }
            }
        }
        return false;
    }

    @Override
    public boolean test(final Integer o){ return feed(o); }
}
