/*
 * Enumerates learning-management-system kinds, each holding the display name that toString returns
 * and a category number.
 */
package SourceFile;

public enum LmsType {

  STUD_IP_TYPE("Stud.IP", 1),
  KVVID_TYPE("KVV", 1),
  SAP_CAMPUS_TYPE("CM", 1),
  CAMPUS_NET_TYPE("CampusNet", 1),
  MOODLE_TYPE("Moodle", 1),
  ACTIONS_TYPE("aCTIons", 1),
  EENA_TYPE("eena", 1),
  CAMPUS_DUAL_TYPE("CampusDual", 1),
  EKPU_TYPE("Ekpu", 3),
  EAZM_TYPE("tcm", 3);

  LmsType(String displayName, int category) {
    this.displayName = displayName;
    this.category = category;
  }

  @Override
  public String toString() {
    return this.displayName;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  private String displayName;
  /**
   * Set per constant: 1 for the first eight listed systems, 3 for the last two.
   */
  private int category;
}
