package SourceFile;

import java.util.logging.Logger;

/**
 * The Class BarcodeChecker.
 */
public class BarcodeChecker implements StringMatcher {

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(BarcodeChecker.class.getName());

  /** The instance. */
  private static final BarcodeChecker INSTANCE = new BarcodeChecker();

  /**
   * Gets the single instance of BarcodeChecker.
   *
   * @return single instance of BarcodeChecker
   */
  public static BarcodeChecker getInstance() {
    return INSTANCE;
  }

  /**
   * Checks a barcode whether it is a valid participant id
   */
  @Override
  public boolean matches(String object) {
    if (object == null) {
      return false;
    }
    if (object.equals("Invalid barcode 128")) {
      return false;
    }
    int parseId;
    try {
      parseId = BarcodeUtil.parseId(object);
    } catch (IllegalArgumentException e) {
      return false;
    }
    return Participant.exists(parseId);
  }

}
