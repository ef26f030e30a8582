package SourceFile;

class NonNumericFilter extends CollectionPredicate<String> {
    // Gibt "true" für Nicht-Zahleneingaben zurück
    @Override
    public boolean accept(final String value) {
        // The whole value must be ASCII digits; empty, signed or decimal values return true.
        return !value.matches("^\\d+$");
    }
}
