/*
 * OrderMapper variant whose mapIndex returns the given index unchanged and ignores the question,
 * so no answer reordering is applied.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

public class IdentityOrderMapper extends OrderMapper {

    private static final Logger logger = Logger.getLogger(IdentityOrderMapper.class.getName());

    public IdentityOrderMapper() {
        super(0);
    }

    public int mapIndex(Integer index, Frage q) {
        return index;
    }
}
