/*
 * Builds, once when the class is loaded, the list of libraries whose files are actually present,
 * so that each can be shown with its name, URL and license text. A fixed set of private static
 * entries each pairs a display name, a URL and a license resource name with one or more file
 * names. The static block gathers the JAR and ZIP file names reachable from the thread's context
 * class loader. When a SecurityException blocks that, it lists a local directory instead. Each
 * entry with a matching file, or marked NONE, goes into a name-sorted unmodifiable collection that
 * getUsedLibraries returns; if no file name was found at all, every entry counts as used.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Enthält Informationen über die verwendeten Bibliotheken und entsprechende Lizenzen
 */
public class LibraryInfo implements Comparable {

    /**
     * Used only by the static block to log scanned file names at FINE and scan failures at SEVERE;
     * it is declared first so it is initialized before that block runs.
     */
    private static final Logger LOG = Logger.getLogger(LibraryInfo.class.getName());

    /**
     * JAR, über das die eingebetteten Web-Ressourcen (Skripte, Stile, Schriften) erfasst werden
     */
    private static final String WEBSERVER_LIB = "wicket-core-9.5.0.jar";

    //Liste aller möglichen Libraries

    private static final LibraryInfo ACCESSORS_SMART = new LibraryInfo("accessors-smart", "https://urielch.github.io/", "apache_v2.txt", "accessors-smart-2.6.0.jar");
    /**
     * Each entry takes a display name, a URL, the license resource name later passed to
     * readLicenseText, and at least one file name; the entry counts as used as soon as any one of
     * its file names is found.
     */
    private static final LibraryInfo ACTIVATION = new LibraryInfo("Activation", "http://java.sun.com/javase/technologies/desktop/javabeans/jaf/index.jsp", "activation.txt", "activation-1.1.1.jar");
    private static final LibraryInfo ANNOTATIONS = new LibraryInfo("Annotations", "http://www.jetbrains.com", "annotations.txt", "annotations.jar");
    private static final LibraryInfo APACHE_COMMONS = new LibraryInfo("Apache Commons", "http://jakarta.apache.org/commons/", "apache_v2.txt", "commons-beanutils-1.9.4.jar", "commons-codec-1.11.jar", "commons-collections4-4.4.jar", "commons-compress-1.28.0.jar", "commons-digester-1.5.jar", "commons-fileupload-1.4.jar", "commons-io-2.21.0.jar", "commons-lang3-3.20.0.jar", "commons-text-1.2.jar", "commons-logging-1.2.jar");
    private static final LibraryInfo APACHE_HTTPCOMPONENTS = new LibraryInfo("Apache HttpComponents", "https://hc.apache.org/", "apache_v2.txt", "httpclient-4.5.6.jar", "httpcore-4.4.10.jar", "httpmime-4.5.6.jar", "jcip-annotations-1.0.jar");
    private static final LibraryInfo APACHE_PDFBOX = new LibraryInfo("Apache PDFBox", "https://pdfbox.apache.org/", "apache_v2.txt", "pdfbox-2.0.35.jar", "fontbox-2.0.35.jar");
    private static final LibraryInfo APACHE_WICKET = new LibraryInfo("Apache Wicket", "https://wicket.apache.org/", "apache_v2.txt", "wicket-core-9.5.0.jar", "wicket-extensions-9.5.0.jar", "wicket-request-9.5.0.jar", "wicket-util-9.5.0.jar");
    private static final LibraryInfo APACHE_TOMCAT = new LibraryInfo("Apache Tomcat (Embedded)", "http://tomcat.apache.org/", "apache_v2.txt", "tomcat-embed-core-9.0.55.jar", "annotations-api.jar");
    private static final LibraryInfo JDK_SERIALIZABLE_FUNCTIONAL = new LibraryInfo("Serializable java.util.function Interfaces", "https://github.com/danekja/jdk-serializable-functional", "serializable_functional.txt", "jdk-serializable-functional-1.8.5.jar");
    private static final LibraryInfo OPEN_JSON = new LibraryInfo("Open JSON", "https://github.com/openjson/openjson", "apache_v2.txt", "openjson-1.0.10.jar");
    private static final LibraryInfo HIKARI_CP = new LibraryInfo("HikariCP", "https://github.com/brettwooldridge/HikariCP", "apache_v2.txt", "HikariCP-5.0.0.jar");
    private static final LibraryInfo WICKET_JQUERY_UI = new LibraryInfo("Apache Wicket jQuery UI Integration", "http://www.7thweb.net/wicket-jquery-ui/", "apache_v2.txt", "wicket-jquery-ui-9.3.2.jar", "wicket-jquery-ui-core-9.3.2.jar");
    private static final LibraryInfo APACHE_XALAN = new LibraryInfo("Apache Xalan", "https://xalan.apache.org/", "apache_v2.txt", "xalan-2.7.2.jar", "xalan-interpretive-11.0.0.jar", "xalan-serializer-11.0.0.jar", "serializer-2.7.2.jar", "commons-validator-1.6.jar");
    private static final LibraryInfo APACHE_OLINGO = new LibraryInfo("Apache Olingo\u2122", "https://olingo.apache.org/", "apache_v2.txt", "org.apache.olingo-odata-client-api-4.5.0.jar", "org.apache.olingo-odata-client-core-4.5.0.jar", "org.apache.olingo-odata-client-proxy-4.5.0.jar", "org.apache.olingo-odata-commons-api-4.5.0.jar", "org.apache.olingo-odata-commons-core-4.5.0.jar");
    private static final LibraryInfo APACHE_XERCES = new LibraryInfo("Apache Xerces", "http://xerces.apache.org/", "apache_v2.txt", "xercesImpl-2.12.2.jar", "xml-apis-2.11.0.jar", "xml-apis-ext-1.3.04.jar");
    private static final LibraryInfo APACHE_XML_GRAPHICS = new LibraryInfo("Apache XML Graphics Commons", "https://xmlgraphics.apache.org/commons/", "apache_v2.txt", "xmlgraphics-commons-2.9.jar");
    private static final LibraryInfo APACHE_XMLRPC = new LibraryInfo("Apache XML-RPC", "http://ws.apache.org/xmlrpc/", "apache_v2.txt", "xmlrpc-client-3.1.jar", "xmlrpc-common-3.1.jar", "xmlrpc-server-3.1.jar", "ws-commons-util-1.0.2.jar");
    private static final LibraryInfo ASM = new LibraryInfo("asm", "http://asm.ow2.io/", "asm_bsd_3_clause.txt", "asm-9.9.jar");
    private static final LibraryInfo BATIK = new LibraryInfo("Apache Batik Java SVG Toolkit", "http://xml.apache.org/batik/", "apache_v2.txt", "batik-all-1.14.jar");
    private static final LibraryInfo BCPROV = new LibraryInfo("BCProv", "http://www.bouncycastle.org/", "bouncy.txt", "bcprov-jdk15on-164.jar");
    private static final LibraryInfo BCMAIL = new LibraryInfo("BCMail", "http://www.bouncycastle.org/", "bouncy.txt", "bcmail-jdk15on-164.jar");
    private static final LibraryInfo BCPKIX = new LibraryInfo("BCPkix", "http://www.bouncycastle.org/", "bouncy.txt", "bcpkix-jdk15on-164.jar");
    private static final LibraryInfo BSF = new LibraryInfo("BSF", "http://jakarta.apache.org/bsf/", "apache_v2.txt", "bsf-2.3.0.jar");
    /**
     * Entries for embedded web resources give the web framework JAR as their file, so they are
     * listed exactly when that JAR is on the class path.
     */
    private static final LibraryInfo CHART = new LibraryInfo("chart.js", "https://www.chartjs.org/", "chartjs.txt", WEBSERVER_LIB);
    private static final LibraryInfo CSS_PARSER = new LibraryInfo("CSS Parser", "http://cssparser.sourceforge.net/", "apache_v2.txt", "cssparser-0.9.20.jar");
    /**
     * The file name NONE marks an entry that the static block always counts as used, whatever
     * files are found.
     */
    private static final LibraryInfo DEJAVU = new LibraryInfo("DejaVu-Font", "http://dejavu-fonts.org/", "dejavu.txt", "NONE");
    private static final LibraryInfo DOCX4J = new LibraryInfo("docx4j", "http://www.docx4java.org/", "apache_v2.txt", "docx4j-core-11.5.14.jar", "docx4j-openxml-objects-11.5.14.jar", "docx4j-openxml-objects-pml-11.5.14.jar", "docx4j-openxml-objects-sml-11.5.14.jar", "docx4j-JAXB-ReferenceImpl-11.5.14.jar");
    private static final LibraryInfo ECLIPSE_ANGUS = new LibraryInfo("Eclipse Angus", "https://projects.eclipse.org/projects/ee4j.angus", "ee4j.txt", "angus-activation-2.0.3.jar");
    private static final LibraryInfo FASTMD5 = new LibraryInfo("FastMD5", "http://www.twmacinta.com/myjava/fast_md5.php", "fastmd5.txt", "fast-md5-2.5.jar");
    private static final LibraryInfo GUAVA = new LibraryInfo("Guava", "https://github.com/google/guava", "apache_v2.txt", "guava-32.1.2-jre.jar", "error_prone_annotations-2.18.0.jar", "failureaccess-1.0.1.jar", "j2objc-annotations-2.8.jar", "jsr305-3.0.2.jar");
    private static final LibraryInfo GUAVA_CHECKER = new LibraryInfo("Checker Framework qualifiers", "https://checkerframework.org", "checker-framework.txt", "checker-qual-3.33.0.jar");
    private static final LibraryInfo HAMCREST = new LibraryInfo("Hamcrest", "http://hamcrest.org/", "hamcrest.txt", "hamcrest-core-1.3.jar");
    private static final LibraryInfo HSQLDB = new LibraryInfo("HSqlDB", "http://hsqldb.org/", "hsqldb.txt", "hsqldb-2.7.4.jar");
    private static final LibraryInfo HTMLUNIT = new LibraryInfo("HtmlUnit", "http://htmlunit.sourceforge.net/", "apache_v2.txt", "htmlunit-2.63.0.jar", "htmlunit-core-js-2.63.0.jar", "htmlunit-cssparser-1.12.0.jar", "neko-htmlunit-2.63.0.jar", "websocket-api-9.4.12.v20180830.jar", "websocket-client-9.4.12.v20180830.jar", "websocket-common-9.4.12.v20180830.jar", "jetty-util-9.4.12.v20180830.jar");
    private static final LibraryInfo IPADRESS = new LibraryInfo("IPAdress", "https://github.com/seancfoley/IPAddress", "apache_v2.txt", "IPAddress-5.0.4.jar");
    private static final LibraryInfo ISTACK_COMMONS_RUNTIME = new LibraryInfo("iStack Common Utility Code", "https://github.com/eclipse-ee4j/jaxb-istack-commons", "istack-commons-runtime.txt", "istack-commons-runtime-4.1.2.jar");
    private static final LibraryInfo ITEXT = new LibraryInfo("iText", "http://itextpdf.com/", "mpl_v11.txt", "iTextAsian.jar");
    private static final LibraryInfo JAKARTA_ACTIVATION = new LibraryInfo("Jakarta Activation", "https://projects.eclipse.org/projects/ee4j.jaf", "ee4j.txt", "jakarta.activation-api-2.1.4.jar");
    private static final LibraryInfo JACKSON_FASTERXML = new LibraryInfo("Jackson Project", "https://github.com/FasterXML/jackson/", "apache_v2.txt", "jackson-databind-2.15.2.jar", "com.fasterxml-aalto-xml-0.9.10.jar", "jackson-annotations-2.15.2.jar", "jackson-core-2.15.2.jar", "jackson-module-jaxb-annotations-2.15.2.jar", "jackson-dataformat-xml-2.15.2.jar", "jakarta.xml.bind-api-2.3.3.jar", "woodstox-core-6.5.1.jar");
    private static final LibraryInfo JAI = new LibraryInfo("JAI", "https://java.net/projects/jai/", "jai.txt", "jai_codec.jar", "jai_core.jar");
    private static final LibraryInfo JAKARTA_ORO = new LibraryInfo("ORO", "http://jakarta.apache.org/oro/", "apache_v2.txt", "jakarta-oro-2.0.6.jar");
    private static final LibraryInfo JARGS = new LibraryInfo("jArgs", "https://github.com/purcell/jargs", "jargs.txt", "jargs-2.0.jar");
    private static final LibraryInfo JAVACSV = new LibraryInfo("JavaCSV", "http://sourceforge.net/projects/javacsv/", "javacsv.txt", "javacsv.jar");
    private static final LibraryInfo JAVASSIST = new LibraryInfo("javassist", "https://www.javassist.org/", "mpl_v11.txt", "javassist-3.30.2-GA.jar");
    private static final LibraryInfo JAVASYSMON = new LibraryInfo("JavaSysMon", "https://github.com/jezhumble/javasysmon", "javasysmon.txt", "javasysmon-0.3.3.jar");
    private static final LibraryInfo JAVAX_SERVLET = new LibraryInfo("Javax Servlet", "http://java.com", "cddl_v1.txt", "servlet-api-4.0.1.jar");
    private static final LibraryInfo JAXB_API = new LibraryInfo("Jakarta XML Binding API", "https://projects.eclipse.org/projects/ee4j.jaxb", "ee4j.txt", "jakarta.xml.bind-api-4.0.5.jar");
    private static final LibraryInfo JAXB_FOR_SVG = new LibraryInfo("JAXB classes for SVG 1.1", "https://github.com/plutext/JAXB-classes-for-SVG", "apache_v2.txt", "jaxb-svg11-11.4.0.jar");
    private static final LibraryInfo JAXB_IMPL = new LibraryInfo("Eclipse Implementation of JAXB", "https://projects.eclipse.org/projects/ee4j.jaxb-impl", "ee4j.txt", "jaxb-core-4.0.9.jar", "jaxb-impl-4.0.9.jar");
    private static final LibraryInfo JEUCLID = new LibraryInfo("jeuclid", "http://www.sourceforge.net/projects/jeuclid/", "jeuclid.txt", "jeuclid-core-3.1.14.jar");
    private static final LibraryInfo JBIG2 = new LibraryInfo("JBIG2-Image-Decoder.txt", "https://github.com/Borisvl/JBIG2-Image-Decoder", "JBIG2-Image-Decoder.txt", "jbig2-borisvl.jar");
    private static final LibraryInfo JBCRYPT = new LibraryInfo("jBCrypt", "http://www.mindrot.org/projects/jBCrypt/", "jbcrypt.txt", "NONE");
    private static final LibraryInfo JQUERYUI = new LibraryInfo("jQuery UI", "https://jqueryui.com/", "jqueryui.txt", WEBSERVER_LIB);
    private static final LibraryInfo NORMALIZE_CSS = new LibraryInfo("normalize.css", "http://necolas.github.io/normalize.css/", "normalize-css.txt", WEBSERVER_LIB);
    private static final LibraryInfo MODERNIZR_CSS = new LibraryInfo("modernizr.js", "https://modernizr.com", "modernizr.txt", WEBSERVER_LIB);
    private static final LibraryInfo JQUERY_COUNTDOWN_JS = new LibraryInfo("jquery.countdown.js", "http://hilios.github.io/jQuery.countdown/", "jquery.countdown.txt", WEBSERVER_LIB);
    private static final LibraryInfo LOADING_BAR_CSS = new LibraryInfo("loading-bar.min.css", "https://github.com/loadingio/loading-bar", "loading-bar.txt", WEBSERVER_LIB);
    private static final LibraryInfo LOADING_BAR_JS = new LibraryInfo("loading-bar.min.js", "https://github.com/loadingio/loading-bar", "loading-bar.txt", WEBSERVER_LIB);
    private static final LibraryInfo DATETIME_PICKER_CSS = new LibraryInfo("jquery.datetimepicker-2.5.20.min.css", "https://github.com/xdan/datetimepicker", "datetimepicker.txt", WEBSERVER_LIB);
    private static final LibraryInfo DATETIME_PICKER_JS = new LibraryInfo("jquery.datetimepicker-2.5.20.full.min.js", "https://github.com/xdan/datetimepicker", "datetimepicker.txt", WEBSERVER_LIB);
    private static final LibraryInfo FONT_POPPINS = new LibraryInfo("Poppins", "https://github.com/itfoundry/Poppins/", "ofl_poppins.txt", WEBSERVER_LIB);
    private static final LibraryInfo FONT_SOURCE = new LibraryInfo("Source", "http://www.adobe.com/", "ofl_source.txt", WEBSERVER_LIB);
    private static final LibraryInfo JSONBEANS = new LibraryInfo("jsonbeans", "https://github.com/EsotericSoftware/jsonbeans", "jsonbeans.txt", "jsonbeans-0.9.jar");
    private static final LibraryInfo JSON_RPC = new LibraryInfo("JSON RPC", "http://software.dzhuvinov.com/", "apache_v2.txt", "jsonrpc2-base-1.38.jar", "jsonrpc2-client-1.15.jar");
    private static final LibraryInfo JSONSIMPLE = new LibraryInfo("json-simple", "http://code.google.com/p/json-simple/", "apache_v2.txt", "json-simple-1.1.1.jar");
    private static final LibraryInfo JSONSMART = new LibraryInfo("json-smart", "https://github.com/netplex/json-smart-v2", "apache_v2.txt", "json-smart-2.6.0.jar");
    private static final LibraryInfo JUNIT = new LibraryInfo("JUnit", "http://junit.org/", "eclipse_v1.txt", "junit-4.12.jar");
    private static final LibraryInfo LIBSVM = new LibraryInfo("libsvm", "http://www.csie.ntu.edu.tw/~cjlin/libsvm/", "libsvm.txt", "libsvm.jar");
    private static final LibraryInfo MAIL = new LibraryInfo("Javamail", "https://javaee.github.io/javamail/", "cddl_v1.1.txt", "mailapi-1.6.0.jar", "smtp-1.6.0.jar");
    private static final LibraryInfo MIGLAYOUT = new LibraryInfo("MiG Layout", "http://www.miglayout.com/", "miglayout.txt", "miglayout-4.0-ideutil.jar", "miglayout-4.0-swing.jar");
    private static final LibraryInfo OGNL = new LibraryInfo("OGNL", "https://github.com/orphan-oss/ognl", "apache_v2.txt", "ognl-3.4.17.jar");
    private static final LibraryInfo OPENPDF = new LibraryInfo("OpenPDF", "https://github.com/LibrePDF/OpenPDF", "lgpl_v21.txt", "openpdf-1.3.40.jar");
    private static final LibraryInfo PDF_RENDERER = new LibraryInfo("PDF Renderer", "https://github.com/Borisvl/PDFrenderer", "lgpl_v21.txt", "PDFRenderer-borisvl.jar");
    private static final LibraryInfo POSTGRESQL = new LibraryInfo("Postgres-JDBC", "http://jdbc.postgresql.org/", "postgresql.txt", "postgresql-42.6.0.jar");
    private static final LibraryInfo DEC = new LibraryInfo("DEC", "http://www.opensource.org/licenses/mit-license.php", "brotli_mit.txt", "dec-0.1.2.jar");
    private static final LibraryInfo SAC = new LibraryInfo("SAC: The Simple API for CSS", "https://www.w3.org/Style/CSS/SAC/", "sac.txt", "sac-1.3.jar");
    private static final LibraryInfo SIMPLE_CAPTCHA = new LibraryInfo("SimpleCaptcha", "http://simplecaptcha.sourceforge.net/", "simple_captcha.txt", "simplecaptcha-1.2.1.jar");
    private static final LibraryInfo SLF4J = new LibraryInfo("Simple Logging Facade for Java (SLF4J)", "http://www.slf4j.org/", "sfl4j.txt", "slf4j-api-1.7.36.jar", "slf4j-jdk14-1.7.36.jar");
    private static final LibraryInfo SNUGGLETEX = new LibraryInfo("SnuggleTeX", "http://www.ph.ed.ac.uk/snuggletex/", "snuggletex.txt", "snuggletex-core-1.2.2.jar");
    private static final LibraryInfo SQLJDBC = new LibraryInfo("Microsoft JDBC Driver for SQL Server", "https://msdn.microsoft.com/en-us/library/mt484311(v=sql.110).aspx", "sqljdbc.txt", "mssql-jdbc-7.0.0.jre10.jar");
    private static final LibraryInfo STAX2 = new LibraryInfo("Stax2 API", "https://github.com/FasterXML/stax2-api", "stax2.txt", "stax2-api-4.2.1.jar");
    private static final LibraryInfo STREAM_EX = new LibraryInfo("StreamEx", "https://github.com/amaembo/streamex/", "apache_v2.txt", "streamex-0.7.3.jar");
    private static final LibraryInfo TWELVE_MONKEYS = new LibraryInfo("TwelveMonkeys", "https://github.com/haraldk/TwelveMonkeys", "twelvemonkeys.txt", "twelvemonkeys-common-image-3.8.1.jar", "twelvemonkeys-common-io-3.8.1.jar", "twelvemonkeys-common-lang-3.8.1.jar", "twelvemonkeys-imageio-batik-3.8.1.jar", "twelvemonkeys-imageio-core-3.8.1.jar", "twelvemonkeys-imageio-jpeg-3.8.1.jar", "twelvemonkeys-imageio-metadata-3.8.1.jar", "twelvemonkeys-imageio-tiff-3.8.1.jar", "twelvemonkeys-servlet-3.8.1.jar");
    private static final LibraryInfo XSTREAM = new LibraryInfo("XStream", "http://x-stream.github.io/", "xstream.txt", "xstream-1.4.19.jar");
    private static final LibraryInfo ZXING = new LibraryInfo("ZXing", "https://github.com/zxing/zxing/", "apache_v2.txt", "zxing-core-3.3.3.jar", "zxing-javase-3.3.3.jar");

    /**
     * Filled once by the static block as an unmodifiable view of a TreeSet, so iteration follows
     * compareByName order; entries that compare as equal by name are kept only once.
     */
    private static Collection<LibraryInfo> usedBibs;
    /**
     * Holds every declared LibraryInfo constant, whether or not its files were found, in the same
     * name order and with the same collapsing of name-equal entries.
     */
    private static Collection<LibraryInfo> allBibs;

    static {

        // Matching is a plain, case-sensitive suffix test on the bare file name, so a name such as
        // "a.JAR" is not accepted; the directory argument is ignored, which is why it is called
        // with null below.
        final FilenameFilter filter = (dir, fileName) -> fileName.endsWith(".jar") || fileName.endsWith(".zip");

        // A sorted set, so a file reached through several URLs or directories is stored once.
        final SortedSet<String> found = new TreeSet<>();

        //Die verwendeten JARs bestimmen
        try {
            // The static block relies on the constants above already being assigned; Java
            // initializes static fields and blocks in textual order, so all of them exist before
            // this line runs.
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // A URLClassLoader exposes its class path directly; any other loader is probed only
            // through the JARs that carry a manifest, so JARs without one are not seen on that
            // path.
            final URL[] urls = loader instanceof URLClassLoader ? getClassLoaderUrls((URLClassLoader) loader) : getManifestUrls(loader);

            for (URL url : urls) {
                // Only the last path segment is compared against the entries' file names, e.g.
                // ".../lib/foo.jar" gives "foo.jar"; a directory URL ending in a slash gives an
                // empty name and is dropped by the filter.
                final String name = getFileName(url.getPath());
                LOG.log(Level.FINE, name);
                if (filter.accept(null, name)) {
                    found.add(name);
                }
            }
        } catch (IOException ex) {
            // On an I/O failure nothing is added, so found stays empty and every entry is later
            // treated as used.
            LOG.log(Level.SEVERE, "", ex);
        } catch (SecurityException ex) {
            //Im Fehlerfall die Dateien im lib-Ordner verwenden
            try {
                // Fallback when reading the class loader is not permitted: the lib directory
                // relative to the working directory, or the working directory itself when lib is
                // not a directory.
                File libDir = new File("lib");
                if (!libDir.isDirectory()) {
                    libDir = new File(".");
                }

                // listFiles returns null when the path cannot be listed, hence the check before
                // iterating.
                final File[] files = libDir.listFiles(filter);
                if (files != null) {
                    for (File file : files) {
                        found.add(file.getName());
                    }
                }
            } catch (SecurityException ex2) {
                // If even the directory listing is refused, found stays empty and the forceAll
                // rule below applies.
                LOG.log(Level.SEVERE, "", ex2);
            }
        }

        // With no file name found at all, every entry is reported rather than none, so a failed
        // scan never produces an empty library list.
        final boolean forceAll = found.isEmpty();

        final TreeSet<LibraryInfo> usedBibs0 = new TreeSet<>();
        final TreeSet<LibraryInfo> allBibs0 = new TreeSet<>();

        // Walks this class's own declared fields and keeps only those of type LibraryInfo, so the
        // two Collection fields and the String constant are skipped.
        for (Field field : LibraryInfo.class.getDeclaredFields()) {
            if (field.getType().equals(LibraryInfo.class)) {
                try {
                    // The fields are static, so the argument to get is ignored; because the caller
                    // is this same class, private access is allowed.
                    final LibraryInfo bib = (LibraryInfo) field.get(LibraryInfo.class);
                    allBibs0.add(bib);

                    // Stops at the first matching file name, so an entry is added once even when
                    // several of its files are present; e.g. an entry with three JARs is used if
                    // just one of them is found.
                    for (String libFile : bib.libFiles) {
                        if (forceAll || libFile.equals("NONE") || found.contains(libFile)) {
                            usedBibs0.add(bib);
                            break;
                        }
                    }

                } catch (IllegalAccessException ex) {
                    //egal
                }
            }
        }

        // The collections are wrapped as unmodifiable views and assigned only after they are
        // complete, so callers never see a partly filled set.
        usedBibs = Collections.unmodifiableCollection(usedBibs0);
        allBibs = Collections.unmodifiableCollection(allBibs0);
    }

    private String name;
    private String url;
    private String licFileName;
    @NonNls
    private String[] libFiles;

    /**
     * Stores the varargs array itself, with no copy; null or zero file names are rejected because
     * an entry without files could never be matched by the static block.
     */
    public LibraryInfo(@NonNls String name, @NonNls String url, @NonNls String lic_file_name, @NonNls String... libFiles) {
        this.name = name;
        this.url = url;
        this.licFileName = lic_file_name;

        if (libFiles == null || libFiles.length == 0) {
            throw new IllegalArgumentException("No libs given for " + name);
        }

        this.libFiles = libFiles;
    }

    /**
     * Loads the license text as a resource relative to the Stuff class, so plain license file
     * names resolve inside that class's package. It never throws for a missing or unreadable file;
     * the German error message is returned in place of the text. The reader uses the platform
     * default charset and is closed by try-with-resources, which also closes the stream.
     */
    @NonNls
    public String readLicenseText() {
        final InputStream inputStream = Stuff.class.getResourceAsStream(this.licFileName);
        if (inputStream == null) {
            return "Datei nicht vorhanden: " + this.licFileName;
        } else {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                return Stuff.readAll(reader);
            } catch (IOException e) {
                return "Fehler beim Lesen der Lizenzdatei: " + e.getMessage();
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the unmodifiable, name-sorted collection built once by the static block; the result
     * does not change for the life of the class.
     */
    public static Collection<LibraryInfo> getUsedLibraries() {
        return usedBibs;
    }

    /**
     * Order is defined solely by Messages.compareLoosely on the display names; URL, license and
     * file names take no part, and the sorted sets rely on this order both for sorting and for
     * treating entries as duplicates.
     */
    public int compareByName(@NotNull LibraryInfo other) {
        return Messages.compareLoosely(this.name, other.name);
    }

    /**
     * Splits only on forward slashes, as found in URL paths; a string without one is returned
     * unchanged.
     */
    private static String getFileName(String fullPath) {
        final int index = fullPath.lastIndexOf("/");
        if (index == -1) {
            return fullPath;
        } else {
            return fullPath.substring(index + 1);
        }
    }

    /**
     * Without a URLClassLoader parent only the loader's own URLs are returned. Otherwise the
     * result combines three steps: the manifest-bearing JARs seen through this loader, minus those
     * the parent also sees, plus all of this loader's own URLs. The LinkedHashSet drops duplicates
     * while keeping that insertion order.
     */
    private static URL[] getClassLoaderUrls(URLClassLoader loader) throws IOException {
        final URL[] result;

        if (loader.getParent() == null || !(loader.getParent() instanceof URLClassLoader)) {
            result = loader.getURLs();
        } else {
            final Set<URL> finalResult = new LinkedHashSet<>();

            final URL[] urls = loader.getURLs();
            // getResources on a loader normally includes what its parents find, which is why the
            // parent's manifest JARs are collected separately and removed next.
            final URL[] manifestUrls = getManifestUrls(loader);
            final URL[] parentManifestUrls = getManifestUrls(loader.getParent());

            // URLs mit Manifest in den eigenen aufnehmen
            Collections.addAll(finalResult, manifestUrls);

            // URLs mit Manifest in den Parents rückgängig machen
            for (URL url : parentManifestUrls) {
                // Removal happens before the own URLs are added, so a JAR listed directly by this
                // loader is still kept even when the parent also sees it.
                finalResult.remove(url);
            }

            // Alle {@link URLClassLoader#getURLs()}-URLs rein
            Collections.addAll(finalResult, urls);
            result = finalResult.toArray(new URL[finalResult.size()]);
        }

        return result;
    }

    /**
     * Finds JARs indirectly, through every META-INF/MANIFEST.MF the loader can see, and turns each
     * jar: resource URL back into the URL of the archive itself. Manifests with any other
     * protocol, such as those in plain directories, are skipped.
     */
    private static URL[] getManifestUrls(@NonNls ClassLoader loader) throws IOException {
        final Set<URL> manifestUrls = new LinkedHashSet<>();
        final Enumeration<URL> resources = loader.getResources("META-INF/MANIFEST.MF");

        while (resources.hasMoreElements()) {
            try {
                URL url = resources.nextElement();
                if (url.getProtocol().equals("jar")) { //NON-NLS
                    // The file part of a jar: URL such as "file:/x/a.jar!/META-INF/MANIFEST.MF" is
                    // cut before the last "!", giving "file:/x/a.jar".
                    manifestUrls.add(new URL(url.getFile().substring(0, url.getFile().lastIndexOf("!"))));
                }
            } catch (MalformedURLException ex) {
                // A malformed URL is not passed on as a checked exception; it is rethrown as an
                // AssertionError, which ends the loop.
                throw new AssertionError(); //kommt nicht vor
            }
        }

        return manifestUrls.toArray(new URL[manifestUrls.size()]);
    }

    /**
     * Uses the raw Comparable type, so any object can be passed; a non-LibraryInfo argument fails
     * the cast with a ClassCastException.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return compareByName((LibraryInfo) o);
    }

}
