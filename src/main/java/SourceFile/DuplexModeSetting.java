/*
 * Exposes the duplex printing choice as one exam setting by folding two boolean application
 * parameters into a three-valued DuplexAdjustment and splitting it back on write. Values travel as
 * the enum constant's name, so getValue, getDisplayValue and setValue all agree on that form.
 */
package SourceFile;

public class DuplexModeSetting implements ExamSetting {
    @Override
    public String getValue() {
        return currentDuplexMode().name();
    }

    /**
     * The A3 flag only counts when duplex is on; with duplex off the mode is NO_DUPLEX whatever
     * the A3 flag holds.
     */
    private DuplexAdjustment currentDuplexMode() {
        boolean isDuplex = KlausApplicationParams.duplexParam.get((TextStore) Application.getDatabase());
        boolean isA3 = KlausApplicationParams.a3DuplexParam.get((TextStore) Application.getDatabase());
        if (isDuplex)
            return isA3 ? DuplexAdjustment.A3_DUPLEX : DuplexAdjustment.A4_DUPLEX;
        else
            return DuplexAdjustment.NO_DUPLEX;
    }

    @Override
    public String getDisplayValue(String value) {
        return DuplexAdjustment.valueOf(value).getDisplayName();
    }

    @Override
    public String getStorageKey() {
        return "klaus.duplex.mode";
    }

    @Override
    public void setValue(String value) {
        // Enum.valueOf throws for a name that is no DuplexAdjustment constant. A3_DUPLEX writes
        // true/true, A4_DUPLEX writes true/false and NO_DUPLEX writes false/false to the two
        // parameters.
        DuplexAdjustment mode = DuplexAdjustment.valueOf(value);
        KlausApplicationParams.duplexParam.set((TextStore) Application.getDatabase(), mode != DuplexAdjustment.NO_DUPLEX);
        KlausApplicationParams.a3DuplexParam.set((TextStore) Application.getDatabase(), mode == DuplexAdjustment.A3_DUPLEX);
    }

    @Override
    public String getLabel() {
        return Messages.getString("klo.duplex.la");
    }
}
