/*
 * Shows a File in the overwrite confirmation list as its bare name, adding ".pdf" when the name
 * lacks it, so "exam" becomes "exam.pdf". Any value that is not a File shows as "".
 */
package SourceFile;

import java.io.File;

class PdfFileNameFormatter implements Formatter {
    PdfFileNameFormatter(PrintExamsActionCreator printExamsActionCreator) {
    }

    @Override
    public String format(Object o) {
        if (!(o instanceof File)) {
            return "";
        }
        String fn = ((File)o).getName();
        if (!fn.endsWith(".pdf")) {
            return fn + ".pdf";
        }
        return fn;
    }
}
