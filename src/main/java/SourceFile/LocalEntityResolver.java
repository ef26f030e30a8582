/*
 * Resolves external entities such as DTDs from classpath resources next to this class, using only
 * the last segment of the system id.
 */
package SourceFile;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class LocalEntityResolver implements EntityResolver {
    public LocalEntityResolver() {
    }


    @Override
    public InputSource resolveEntity(String publicId, String systemId)
            throws FileNotFoundException {
        // For DTD/xhtml1-transitional.dtd this looks up xhtml1-transitional.dtd; a system id
        // without a slash is used whole.
        String fileName = fileNameOf(systemId);
        InputStream resource = getClass().getResourceAsStream(fileName);
        if (resource != null) {
            InputSource source = new InputSource(systemId);
            source.setPublicId(publicId);

            // provide the input stream.
            source.setByteStream(resource);
            return source;
        }
        else {
            // Throwing keeps the parser from opening the system id itself, which it would do on a
            // null return.
            throw new FileNotFoundException(fileName);
        }
    }

    private String fileNameOf(String url) {
        int p = url.lastIndexOf('/');
        if (p==-1)
            return url;
        else {
            return url.substring(p+1);
        }
    }
}
