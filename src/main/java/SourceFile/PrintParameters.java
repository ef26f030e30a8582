/*
 * Singleton settings section that offers two print settings: a calibration position with default
 * BEFORE, and a calibration file name whose default text comes from Messages.
 */
package SourceFile;

public class PrintParameters extends SettingsSection {
    public static final EnumSetting2<CalibrationPosition> calibrationPosition =
            new EnumSetting2<CalibrationPosition>("pqCaliPos", Messages.getString("calibrate.position.name"),
                    CalibrationPosition.BEFORE, CalibrationPosition.class, null, null);
    public static final TextSetting2 calibrationFileName =
            new TextSetting2("caliFileNa", Messages.getString("calibration.filename.name"), Messages.getString("calibration.filename.default"));
    /**
     * getParams returns this array itself, so callers get the two settings in this order.
     */
    @SuppressWarnings("unchecked")
    private static final Setting2[] fields = new Setting2[]{
            calibrationPosition,
            calibrationFileName
    };
    private static final PrintParameters instance = new PrintParameters();

    /**
     * The instance is created when the class initializes, so every call returns the same object.
     */
    public static synchronized PrintParameters getInstance() {
        return instance;
    }

    private PrintParameters() {
        super();
    }

    @Override
    public Setting2[] getParams() {
        return fields;
    }

    @Override
    public String getDescription() {
        // Description and short title return the same fixed text.
        return "Druckparameter";
    }

    @Override
    public String shortTitle() {
        return "Druckparameter";
    }
}
