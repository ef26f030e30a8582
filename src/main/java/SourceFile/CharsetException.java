/*
 * Builds a detection error message from a format string and its arguments, always followed by a
 * hint that names every TextEncoding charset, quoted and comma-separated.
 */
package SourceFile;

import java.io.IOException;

import one.util.streamex.StreamEx;

final class CharsetException extends IOException
{
    CharsetException(final String msg, final Object... args){
        // Formatting runs before the hint is appended, so the hint text is never interpreted as
        // format syntax.
        super(String.format(msg, args).concat(hint()));
    }

    static String hint(){
        return "\nBitte erstellen Sie das Dokument mit einem der folgen Zeichensätze neu:\n".concat(listSupportedCharsets());
    }

    private static String listSupportedCharsets(){
        return StreamEx.of(TextEncoding.values())
                       .map(TextEncoding::getCharsetName)
                       .map("\"%s\""::formatted)
                       .joining(", ");
    }
}
