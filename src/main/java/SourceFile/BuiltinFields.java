/*
 * Defines the predefined field definitions, whose keys start with "__" and which a stored field
 * list can be completed with. FachMetadataLoader adds each entry of ALL_FIELDS that a stored list
 * lacks, and writes the entry's default into the question catalogs when it has one.
 */
package SourceFile;

import one.util.streamex.StreamEx;

public class BuiltinFields {

  /**
   * The default "0" parses to the epoch date, and needsValue true makes hasDefaultValue report
   * true, so adding this field writes that date into the catalogs.
   */
  public static final DateField CREATED_AT = new DateField("__Erstellt am", "0", true, false, true);
  public static final DateField LAST_USED = new DateField("__Zuletzt benutzt", null, false, false, true);
  public static final IntField USAGE_COUNT = new IntField("__Benutzungen", "0", 0, 1000, false, true);
  /**
   * Builds one option per status constant, each with its flag set to false, even the default
   * "offen".
   */
  public static final SelectionField REVIEW_STATE = new SelectionField("__Reviewzustand",
      StreamEx.of(StatusConstants.statuses).map(s -> new KeyedFlag(s, false, s)).toList(), "offen", true, false);
  public static final StringField REVIEW_BY = new StringField("__Review von", null, false, true, false);
  public static final DateField REVIEW_DATE = new DateField("__Reviewdatum", null, false, false, true);
  public static final TextField3 NOTES = new TextField3("__Hinweise", true, true);
  public static final StringField CREATED_BY = new StringField("__Erstellt von", "Unbekannt", false, false, false);
  /**
   * The default is the text of Double.NaN, which parses back to NaN, so a newly added field is set
   * to NaN.
   */
  public static final DoubleField DIFFICULTY = new DoubleField("__Schwierigkeit (beobachtet)", String.valueOf(Double.NaN), 0, 1, false, false);
  public static final DoubleField DISCRIMINATION = new DoubleField("__Trennschärfe (beobachtet)", String.valueOf(Double.NaN), -1, 1, false, false);
  public static final DateField CHANGED_AT = new DateField("__Zuletzt geändert am", null, false, true, false);
  public static final StringField CHANGED_BY = new StringField("__Zuletzt geändert von", null, true, false, false);


  /**
   * Builtins are appended to a stored field list in this order; the review fields are left out
   * here and listed in REVIEW_FIELDS.
   */
  public static FieldDefinition[] ALL_FIELDS = {
      CREATED_AT, LAST_USED, USAGE_COUNT, NOTES,
      CREATED_BY, DIFFICULTY, DISCRIMINATION, CHANGED_AT, CHANGED_BY};

  public static FieldDefinition[] REVIEW_FIELDS = {REVIEW_BY, REVIEW_DATE, REVIEW_STATE};

  private static final FieldDefinition[] REVIEW_DEFAULTS = {BuiltinFields.REVIEW_STATE};

}
