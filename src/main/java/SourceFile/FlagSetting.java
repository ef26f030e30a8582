/*
 * Three-state flag stored in the database as "true", "false" or "none", which map to CUSTOM,
 * DEFAULT and NONE.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum FlagSetting implements Identifiable {
	CUSTOM("true"),
	DEFAULT("false"),
	NONE("none");

  private String dbId;

	FlagSetting(@NotNull String id) {
		this.dbId = id;
	}

	@Override
	public String getDbId() {
          return this.dbId;
        }

	@Override
	public String getDisplayName() {
          return null;
        }

  @NotNull
  public static FlagSetting fromDbId(String dbId) {
    // Scans the three constants in order; a null or unrecognised id reaches the throw below
    // instead of returning null.
    for(FlagSetting flagSetting : values())  {
      if (flagSetting.getDbId().equals(dbId)) {
        return flagSetting;
      }
    }
    throw new IllegalStateException("unknown enum value for DB-ID: "+dbId);
  }

}
