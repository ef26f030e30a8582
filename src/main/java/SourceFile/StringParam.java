/*
 * String URL parameter with a factory for mandatory instances and a form-encoding helper.
 */
package SourceFile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NonNls;

public class StringParam extends Param<String>  {
    StringParam(String name, ParamMode mode) {
        super(name, mode);
    }

    public static StringParam mandatory(@NonNls String name) {
        return new StringParam(name, ParamMode.MANDATORY);
    }

    public static String urlEncode(final String s) {
        // UTF-8 form encoding turns spaces into +, e.g. a b&c becomes a+b%26c.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
