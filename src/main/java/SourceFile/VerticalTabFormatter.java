package SourceFile;

class VerticalTabFormatter extends PlainTextFormatter {
    @Override
    public String format(String text, boolean special) {
        return text.replace('\u000b', ' ');
    }
}
