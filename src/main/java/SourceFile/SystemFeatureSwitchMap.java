/*
 * Maps Feature ordinals to 1 for TOKEN_MAIL_LOG and 2 for RAWDATA_EXPORT_DISALLOWED_PER_AREA;
 * every other slot, or a constant missing at run time, stays 0.
 */
package SourceFile;

public class SystemFeatureSwitchMap {

    public static final int[] $SwitchMap$SourceFile$w = new int[Feature.values().length];

    static {
        try {
            $SwitchMap$SourceFile$w[Feature.TOKEN_MAIL_LOG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$w[Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }

}
