/*
 * Singleton matcher that rejects the fixed invalid-barcode text outright and otherwise accepts a
 * barcode only when Messages.equalsCollated finds it equal to the current exam model's barcode.
 */
package SourceFile;

import java.util.logging.Logger;

public class BarcodeValidator implements StringMatcher {
    private final static Logger LOG = Logger.getLogger(BarcodeValidator.class.getName());
    private final static BarcodeValidator INSTANCE = new BarcodeValidator();

    public static BarcodeValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean matches(String barcode) {
        if (Messages.equalsCollated(barcode, "Invalid barcode 128"))
            return false;


        return Messages.equalsCollated(barcode, KlausApplication.getExamModel().getBarcode());
    }
}
