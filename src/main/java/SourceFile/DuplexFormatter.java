package SourceFile;

class DuplexFormatter implements MessageFormatter2 {

    DuplexFormatter(DuplexComboBox combo) {
    }

    @Override
    public String format(Object value) {
        // Null and other types show as empty text.
        if ( !( value instanceof DuplexMode)) {
            return "";
        }

        return ((DuplexMode) value).getDisplayName();
    }
}
