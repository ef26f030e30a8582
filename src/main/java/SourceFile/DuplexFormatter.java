/*
 * Renders a duplex setting by its display name and anything else, null included, as an empty
 * string; the combo argument is not kept.
 */
package SourceFile;

class DuplexFormatter implements Formatter {

    DuplexFormatter(DuplexComboBox combo) {
    }

    @Override
    public String format(Object value) {
        if ( !( value instanceof DuplexAdjustment)) {
            return "";
        }

        return ((DuplexAdjustment) value).getDisplayName();
    }
}
