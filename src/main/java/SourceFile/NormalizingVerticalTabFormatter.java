package SourceFile;

class NormalizingVerticalTabFormatter extends PlainTextFormatter {
    @Override
    public String format(String text, boolean special) {
        return MarkupFormatter.stripAllMarkup(text).replace('\u000b', ' ');
    }
}
