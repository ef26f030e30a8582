/*
 * Defines the scaling modes for a background image, each pairing a stored identifier with a
 * localized display name. fromDbId maps a stored identifier back to its constant, and toString
 * shows the display name.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Type of scaling to be used for a background image.
 *
 */

public enum BackgroundScale implements Identifiable
  {
  SCALE("scale",
    Messages.getString("freetexteditor.backgroundscale.scaled")),
  SCALE_75("scale75",
    Messages.getString("freetexteditor.backgroundscale.scale75")),
  SCALE_50("scale50",
    Messages.getString("freetexteditor.backgroundscale.scale50")),
    ONE_LINE("oneline",
    Messages.getString("freetexteditor.backgroundscale.oneline"))
  ;

  private final String dbId;
  private final String displayName;

  BackgroundScale(String dbId, String displayName)
    {
    this.dbId=dbId;
    this.displayName=displayName;
    }

  /**
   * Compares the identifier exactly, case included, with each constant's identifier. Null or an
   * unknown value such as "Scale" falls back to SCALE rather than failing.
   */
  public static BackgroundScale fromDbId(@NonNls String id)
    {
    if (id==null) return SCALE;
    for (BackgroundScale bs: values())
      {
      if (bs.getDbId().equals(id))
        return bs;
      }
    return SCALE;
    }

  @Override
  @NotNull
  public String getDbId()
    {
    return dbId;
    }

  @Override
  @NotNull
  public String getDisplayName()
    {
    return displayName;
    }

  @Override
  public String toString()
    {
    return displayName;
    }
  }
