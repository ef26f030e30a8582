/*
 * URL parameter holding a list of integer ids, with a helper that packs the list into one Base32
 * text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.nio.charset.StandardCharsets;
import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.commons.codec.binary.Base32;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class IdListParam extends Param<List<Integer>> {
    private static final Base32 base32Codec = new Base32();

    public IdListParam(@NonNls String name, ParamMode mode) {
        super(name, mode);
    }

    public static String encodeIds(@NotNull List<Integer> ids) {
        IdCodec idCodec = Stuff.getIdCodec();
        // Each id passes through the shared id codec and the codes are joined with #, so codes x
        // and y give x#y before Base32; an empty list gives empty text.
        String inputValue = StreamEx.of(ids).map(idCodec::encode).joining("#");
        return base32Codec.encodeAsString(inputValue.getBytes(StandardCharsets.US_ASCII));
    }

}
