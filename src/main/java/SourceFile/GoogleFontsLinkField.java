/*
 * Button that points to the Google Fonts site and keeps a reference to its owning import dialog.
 */
package SourceFile;

class GoogleFontsLinkField extends Button
{
    final GoogleFontsImportDialog owner;

    GoogleFontsLinkField(GoogleFontsImportDialog _owner)
    {
        owner = _owner;
    }

    @Override
    protected String getUrl()
    {
        return "https://fonts.google.com";
    }
}
