/*
 * Also rejects bytes 128 through 159, in addition to everything the CP-1252 filter rejects.
 */
package SourceFile;

class Iso885915Validator extends ControlCharValidator
{

    @Override
    public boolean isValid(final Integer charCode)
    {
        return super.isValid(charCode) || charCode > 127 && charCode < 160;
    }
}
