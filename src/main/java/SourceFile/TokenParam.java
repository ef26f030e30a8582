/*
 * Mandatory token parameter with a helper that computes an HMAC over a timestamp followed by
 * parameters.
 */
package SourceFile;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TokenParam extends StringSetting {
    private TokenParam(@NonNls String name) {
        super(name, ParamMode.MANDATORY);
    }

    public static TokenParam of(@NonNls String name) {
        return new TokenParam(name);
    }

    public static String signedToken(long ts, @NotNull String... params) {
        // The parts are joined without a separator, e.g. ts 100 with params a and b gives the text
        // 100ab.
        String text = ts + "" + StringUtils.join(params);
        return Hmac.hmac("", text);
    }
}
