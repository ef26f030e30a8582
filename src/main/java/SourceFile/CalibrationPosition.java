/*
 * Fixed set of three calibration placements, each pairing a constant database identifier with a
 * localized display name that Messages looks up once, when the enum constants are initialized, and
 * exposed through the Identifiable getters.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum CalibrationPosition implements Identifiable {
    BEFORE("caPoBefore", Messages.getString("abstractcreatepq.calibrationposition.before")),
    AFTER("caPoAfter", Messages.getString("abstractcreatepq.calibrationposition.after")),
    EXTRA_DOCUMENT("caPoExtra", Messages.getString("abstractcreatepq.calibrationposition.extra"));

    private final String dbId;
    private final String displayName;

    CalibrationPosition(@NonNls String dbId, String name) {
        this.dbId = dbId;
        this.displayName = name;
    }

    @Override
    public String getDbId() {
        return dbId;
    }


    @Override
    public String getDisplayName() {
        return displayName;
    }
}
