package SourceFile;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Utility class for building SOAP envelope messages used in
 * the requests to the CampusNet Zensus service.
 */
public class SoapMessages {

    /**
     * Builds the envelope from the given parts. A null argument value
     * is replaced by an empty string.
     */
    @NonNls
    static String buildEnvelope(String service, String argumentName, String argumentValue) {
        // A null value becomes an empty string, so the envelope always has an element with empty
        // content and never the text "null".
        if (argumentValue == null) {
            argumentValue = "";
        }
        // The value is XML-escaped so that characters such as '<' or '&' in the semester id cannot
        // break the element structure. The service and argument names are inserted without
        // escaping.
        argumentValue = StringEscapeUtils.escapeXml10(argumentValue);

        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
                + "                  xmlns:zen=\"http://systinet.com/wsdl/de/datenlotsen/campusnet/Zensus/\">\n"
                + "  <soapenv:Header>\n"
                + "  </soapenv:Header>\n"
                + "  <soapenv:Body>\n"
                + "    <zen:ws_"
                + service + ">\n"
                + "      <zen:"
                + argumentName + ">"
                + argumentValue
                + "</zen:" + argumentName + ">\n"
                + "    </zen:ws_" + service + ">\n"
                + "  </soapenv:Body>\n"
                + "</soapenv:Envelope>";
    }

    /**
     * Builds the request for the ZensusEventList operation, with the semester id as iSemester.
     */
    public static String buildEventListRequest(String semesterId) {
        return buildEnvelope("ZensusEventList", "iSemester", semesterId);
    }

    public static String buildInstructorListRequest(String semesterId) {
        return buildEnvelope("ZensusInstructorList", "iSemester", semesterId);
    }
}
