/*
 * Defines the kinds of slide background, each with a stored identifier, a localized display name
 * and an optional image file name, which only HAND sets. fromDbId turns a stored identifier back
 * into a constant, and toString shows the display name.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Types of background to be used with a slide
 *
 */
public enum BackgroundType implements Identifiable
  {
  NONE("none",
    Messages.getString("freetexteditor.background.none"),null),
  SQUARES("sq",
    Messages.getString("freetexteditor.background.squares"), null),
  SMALL_SQUARES("sqsmall",
    Messages.getString("freetexteditor.background.smallsquares"), null),
  MILLIMETER_SQUARES("sq_mm",
    Messages.getString("freetexteditor.background.mm"), null),
  LINES("lines",
    Messages.getString("freetexteditor.background.lines"), null),
  HAND("hand",
    Messages.getString("freetexteditor.background.hand"),"writing.png"),
  USER_UPLOADED("uploaded",
    Messages.getString("freetexteditor.background.own"), null),
  ;

  private final String dbId;
  private final String displayName;
  private final String imageFile;

  BackgroundType(String dbId, String displayName,
    String imageFile)
    {
    this.dbId=dbId;
    this.displayName=displayName;
    this.imageFile=imageFile;
    }

  /**
   * Checks the constants in declaration order with an exact comparison. Null or an unrecognized
   * identifier yields NONE, so callers get a usable type instead of null.
   */
  public static BackgroundType fromDbId(@NonNls String id)
    {
    if (id==null) return NONE;
    for (BackgroundType bt: values())
      {
      if (bt.getDbId().equals(id))
        return bt;
      }
    return NONE;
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

  /**
   * Returns null for every constant except HAND, so callers must check the result before loading
   * an image from it.
   */
  public String getImageFile()
    {
    return imageFile;
    }
  }
