/*
 * A Swing dialog that sends course-status queries over XML-RPC to a URL the user enters and shows
 * the answer. createContent builds the form. The send button reads the fields and, depending on
 * the chosen API version, calls callCourseStatus (unsigned) or callCourseStatusV3 (with a date
 * string and an HMAC from buildUrl). Each of these picks a single or a list method depending on
 * whether the ID text holds a comma. Single answers go to showResult and lists to showResults;
 * both fill the result labels and store a rendered dump in responseDetails for the details button.
 * Constructing the dialog first replaces the process-wide default HTTPS socket factory.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.GraphicsEnvironment;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog for testing the XML-RPC course status interface.
 */
public class XmlRpcTestDialog extends ZensusDialog {
    /**
     * The result labels are created in createContent and rewritten by showResult or showResults,
     * so those methods can only run after the content exists.
     */
    private JLabel statusLabel;
    private JLabel previewLabel;
    private JLabel questionnaireLabel;
    private JLabel resultsLabel;

    private JLabel pdfDetailLabel;

    /**
     * Preselects the LMS type; when it is null, the form also shows the type chooser and the
     * settings button.
     */
    private final LmsType pageType;

    private JLabel courseIdLabel;

    /**
     * Rendered dump of the last answer, null until a request succeeds; the details button ignores
     * clicks while it is null.
     */
    private String responseDetails;

    public XmlRpcTestDialog(LmsType pageType) {
        this.pageType = pageType;
        // Runs before createContent, so every HttpsURLConnection opened afterwards, in this dialog
        // or anywhere else in the JVM, uses the replaced default factory.
        disableSslVerification();
    }

    public static void disableSslVerification() {
        try {
            // Install a socket factory backed by the platform's default trust managers
            HttpsURLConnection.setDefaultSSLSocketFactory(createTrustAllSocketFactory());
        } catch (final NoSuchAlgorithmException | KeyManagementException e) {
            // Skips the dialog in headless runs, where none can be shown; the exception is logged
            // either way.
            if (!GraphicsEnvironment.isHeadless()) {
                GuiFactory.showErrorDialog("Fehler beim Initialisieren des SSL Trust Managers.");
            }
            LOGGER.log(Level.SEVERE, "", e);
        }
    }


    public static SSLSocketFactory createTrustAllSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Use the platform's default trust managers to validate certificate chains
        final SSLContext sc = SSLContext.getInstance("TLS");
        // A fresh SecureRandom seeds the context; the factory is returned rather than installed,
        // so the caller decides where it applies.
        sc.init(null, null, new SecureRandom());
        return sc.getSocketFactory();
    }

    /**
     * Computes the HMAC of the parameter with the secret of the given type.
     *
     * @param type      the campuslms type.
     * @param parameter the parameter to be hashed to produce a hmac.
     * @return the hmac.
     */
    static String buildUrl(LmsType type, String parameter) {
        String hmac;
        // Picks the signing secret by LMS type, reading per-evaluation settings from
        // Evaluation.getCurrent() for three of the types; the result is whatever Hmac.hmac returns
        // for that secret and the parameter, not a URL.
        switch (type) {

            case CAMPUS_DUAL_TYPE:
                hmac = Hmac.hmac(CampusDualSettings.campusDualSecret.getValue(Evaluation.getCurrent()), parameter);
                break;
            case CAMPUS_NET_TYPE:
                hmac = Hmac.hmac(CampusNetSettings.campusNetSecret1.getValue(Evaluation.getCurrent()), parameter);
                break;

            case STUD_IP_TYPE:
                // This type signs with the two HashUtils secrets concatenated into one key.
                hmac = Hmac.hmac(HashUtils.getSecret1() + HashUtils.getSecret2(), parameter);
                break;
            case EKPU_TYPE:
                hmac = Hmac.hmac(StudentPortalSettings.ekpuSecret.getValue(Evaluation.getCurrent()), parameter);
                break;
            default:
                // Any other LmsType constant throws here, and callCourseStatusV3 only catches
                // XmlRpcException, so the exception leaves the send handler.
                throw new IllegalArgumentException();
        }


        return hmac;
    }

    /**
     * @return the current date as string.
     */
    static String currentDateString() {

        return Stuff.formatDate(new Date());
    }


    @Override
    public String createTitle() {
        return "XML-RPC Test";
    }

    @Override
    public boolean validateInput() {
        // Nothing is checked, so the dialog accepts any input state.
        return true;
    }

    private final static Logger LOGGER = Logger.getLogger(XmlRpcTestDialog.class.getName());

    @Override
    public JComponent createContent() {

        // Prepares TLS trust through the helper each time the content is built, before any request
        // can be sent from it.
        TlsConnectionHelper.initTrust();

        final GenericTextField idField = GuiFactory.createSizedField2(50);
        final GenericTextField participantIdField = GuiFactory.createSizedField2(8);

        // The null listener means choosing a version triggers nothing; the value is read only when
        // sending.
        final JComboBox versionBox = GuiFactory.createActionBox((ValueChangeListener) null);

        versionBox.addItem("1");
        versionBox.addItem("3");
        // Only versions 1 and 3 exist, with 3 preselected, so the send handler's two branches
        // cover every possible choice.
        versionBox.setSelectedItem("3");


        final JButton sendButton = new JButton("Anfrage senden.");
        statusLabel = GuiFactory.createLabel();
        previewLabel = GuiFactory.createLabel();
        questionnaireLabel = GuiFactory.createLabel();
        resultsLabel = GuiFactory.createLabel();
        pdfDetailLabel = GuiFactory.createLabel();
        courseIdLabel = GuiFactory.createLabel();
        final GenericTextField urlField = GuiFactory.createSizedField2(50);
        urlField.setText(PortalUrls.getRemoteUrl());
        final JLabel selectService = GuiFactory.createLabel();
        final JComboBox remoteHandler = new JComboBox(LmsType.values());
        // With no preset type, the first LmsType constant is selected.
        if (pageType != null) {
            remoteHandler.setSelectedItem(pageType);
        }  else {
            remoteHandler.setSelectedIndex(0);
        }
        selectService.setText((((LmsType) remoteHandler.getSelectedItem()).getDisplayName() + "-ID/IDs (kommasep.)"));
        // Keeps the ID label naming the selected type whenever the chooser changes.
        remoteHandler.addActionListener(e -> selectService.setText((((LmsType) remoteHandler.getSelectedItem()).getDisplayName()) + "-ID/IDs (kommasep.)"));
        sendButton.addActionListener(e -> {
            // Clears all six result labels first, so a failed request leaves no values from the
            // previous one.
            statusLabel.setText("");
            previewLabel.setText("");
            questionnaireLabel.setText("");
            resultsLabel.setText("");
            pdfDetailLabel.setText("");
            courseIdLabel.setText("");

            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            try {
                // An unparsable URL shows an error and ends the send before any client is built.
                config.setServerURL(new URL(urlField.getText()));
            } catch (MalformedURLException ex) {
                GuiFactory.showErrorDialog("Ungültige URL" + urlField.getText());
                return;
            }
            // A new client and config are made on each click, so a URL edit takes effect on the
            // next send; execute blocks the event thread until the server answers or fails.
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);

            String courseId = idField.getText();
            LmsType type = (LmsType) remoteHandler.getSelectedItem();
            String participantId = participantIdField.getText();
            String apiVersion = (String) versionBox.getSelectedItem();
            // Version 1 sends unsigned requests; version 3 adds a date and an HMAC.
            if (apiVersion.equals("1")) {
                callCourseStatus(client, courseId, type, participantId);
            } else if (apiVersion.equals("3")) {
                callCourseStatusV3(client, courseId, type, participantId);
            }
        });

        JButton btnSettings = GuiFactory.createButton("Einstellungen");
        btnSettings.addActionListener(
                e -> {
                    LmsType selectedType = (LmsType) remoteHandler.getSelectedItem();
                    // Only the CAMPUS_NET_TYPE settings dialog can be opened from here; any other
                    // type gets an error dialog.
                    if (selectedType == LmsType.CAMPUS_NET_TYPE) {
                        ActionRunner.execute(new CampusNetSettingsDialog());
                    } else {
                        GuiFactory.showErrorDialog("Leider von hier nicht möglich");
                    }
                }
        );

        JButton showDetails = GuiFactory.createButton("Response-Details");

        showDetails.addActionListener(e -> {
            if (responseDetails != null) {
                GuiFactory.showTitledDialog("Letztes Ergebnis", responseDetails);
            }
        });

        // A two-column layout that wraps after every second component: labels are right-aligned in
        // the first column and fields are left-aligned and growing in the second, so components
        // must be added in label-field pairs.
        final ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().
                align("right").
                gap().
                align("left").
                grow().
                fill());

        SwingHelpers.addHeading(panel, "Parameter");
        panel.add(GuiFactory.createLabel2("XML-RPC Servlet URL"));
        panel.add(urlField);
        panel.add(selectService);
        panel.add(idField);
        panel.add(GuiFactory.createLabel2("Teilnehmenden-ID (optional)"));
        panel.add(participantIdField);
        panel.add(GuiFactory.createLabel2("API-Version"));
        panel.add(versionBox);
        // Without a preset type, the type chooser and the settings button get their own row; with
        // one, the send button sits alone in the field column through skip(1).
        if (pageType == null) {
            panel.add(GuiFactory.createLabel2(""));
            panel.add(remoteHandler);
            panel.add(btnSettings);
            panel.add(sendButton);
        } else {
            panel.add(sendButton, new CC().skip(1));

        }

        SwingHelpers.addHeading(panel, "Antwort");
        panel.add(GuiFactory.createLabel2("Status"));
        panel.add(statusLabel);
        panel.add(GuiFactory.createLabel2("Vorschau verfügbar"));
        panel.add(previewLabel);
        panel.add(GuiFactory.createLabel2("Fragebogen verfügbar"));
        panel.add(questionnaireLabel);
        panel.add(GuiFactory.createLabel2("Ergebnisse verfügbar"));
        panel.add(resultsLabel);
        panel.add(GuiFactory.createLabel2("PDF Freetext Detail Ergebnisse verfügbar"));
        panel.add(pdfDetailLabel);
        panel.add(GuiFactory.createLabel2(""));
        panel.add(courseIdLabel);
        // skip(1) leaves the label column empty, so the button lines up under the values.
        panel.add(showDetails, new CC().skip(1));

        return panel;

    }

    private void callCourseStatus(XmlRpcClient client, String courseId, LmsType type, String participantId) {
        // A comma anywhere in the ID text switches to the list method: 12 calls
        // info.course_status, while 12,13 calls info.course_status_list with the array [12, 13].
        if (courseId.indexOf(',') == -1) {
            Object[] params;

            // The participant ID is sent only when it holds non-blank text, and then as typed,
            // without trimming.
            if (participantId.trim().isEmpty()) {
                params = new Object[]{
                        courseId,
                        type.getDisplayName()};
            } else {
                params = new Object[]{
                        courseId,
                        type.getDisplayName(),
                        participantId};
            }
            try {
                // Only XmlRpcException is caught; the answer is cast to a map without a check.
                showResult((Map<String, ?>) client.execute("info.course_status", params));

            } catch (XmlRpcException e1) {
                GuiFactory.showErrorDialog("XML-RPC-Fehler:" + e1.getMessage());
                LOGGER.log(Level.SEVERE, "XML-RPC-Fehler", e1);
            }

        } else {

            // split keeps the surrounding spaces, so 12, 13 sends 12 and a space-prefixed 13.
            final String[] ids = courseId.split(",");

            Object[] params;
            if (participantId.trim().isEmpty()) {
                params = new Object[]{ids, type.getDisplayName()};
            } else {
                params = new Object[]{ids, type.getDisplayName(), participantId};
            }


            try {
                showResults((Object[]) client.execute("info.course_status_list", params));

            } catch (XmlRpcException e1) {
                GuiFactory.showErrorDialog("XML-RPC-Fehler:" + e1.getMessage());
                LOGGER.log(Level.SEVERE, "XML-RPC-Fehler", e1);
            }
        }


    }

    /**
     * Works like callCourseStatus but adds the date string and the HMAC, and always sends the
     * participant ID trimmed.
     */
    private void callCourseStatusV3(XmlRpcClient client, String courseId, LmsType lmsType, @NotNull String participantId) {
        Object[] params;
        final String participantTrimmed = participantId.trim();
        // Read once, so the date that is sent and the date that is signed are the same value.
        final String dateString = currentDateString();

        String url;
        if (courseId.indexOf(',') == -1) {
            // The signed text is the ID, the date and the trimmed participant joined without
            // separators; with no participant, only the ID and the date are signed.
            url = buildUrl(lmsType, courseId + dateString + participantTrimmed);


            if (participantTrimmed.isEmpty()) {
                params = new Object[]{
                        courseId, lmsType.getDisplayName(),
                        dateString,
                        url};
            } else {
                params = new Object[]{
                        courseId, lmsType.getDisplayName(),
                        dateString,
                        url, participantTrimmed
                };
            }
            try {
                showResult((Map<String, ?>) client.execute("info.course_status_v3", params));

            } catch (XmlRpcException e1) {
                GuiFactory.showErrorDialog("XML-RPC-Fehler:" + e1.getMessage());
                LOGGER.log(Level.SEVERE, "XML-RPC-Fehler", e1);
            }

        } else {
            // For lists the commas are removed before signing: IDs 12,13 with date D and no
            // participant sign 1213D, while the array [12, 13] is sent.
            url = buildUrl(lmsType, courseId.replaceAll(",", "") + dateString + participantTrimmed);

            final String[] ids = courseId.split(",");

            if (participantTrimmed.trim().isEmpty()) {
                params = new Object[]{
                        ids,
                        lmsType.getDisplayName(),
                        dateString,
                        url
                };
            } else {
                params = new Object[]{ids, lmsType.getDisplayName(), dateString, url, participantTrimmed
                };
            }

            try {
                // The list answer is expected as an array of maps, one per ID, which showResults
                // then reads.
                showResults((Object[]) client.execute("info.course_status_list_v3", params));
            } catch (XmlRpcException e1) {
                GuiFactory.showErrorDialog("XML-RPC-Fehler:" + e1.getMessage());
                LOGGER.log(Level.SEVERE, "XML-RPC-Fehler", e1);
            }

        }
    }

    @Override
    public void onShow() {
    }

    @SuppressWarnings("unchecked")
    private void showResults(Object[] statusList) {
        final StringBuilder status = new StringBuilder();
        final StringBuilder previews = new StringBuilder();
        final StringBuilder questionaires = new StringBuilder();
        final StringBuilder results = new StringBuilder();
        final StringBuilder pdfDetails = new StringBuilder();
        final StringBuilder courseIds = new StringBuilder();
        boolean first = true;
        final StringBuilder pdfDetailshelper = new StringBuilder();
        int i = 0;
        for (Object o : statusList) {
            final Map<String, ?> stringMap = (Map<String, ?>) o;


            pdfDetailshelper.append("\n====");
            pdfDetailshelper.append(i++);
            pdfDetailshelper.append("====\n");
            appendMap(stringMap, pdfDetailshelper, 0);

            // The first answer gets no leading separator; every later answer adds a comma before
            // each field.
            if (first) {
                first = false;
            } else {
                status.append(", ");
                previews.append(", ");
                questionaires.append(", ");
                results.append(", ");
                pdfDetails.append(", ");
                courseIds.append(", ");
            }
            status.append((String) stringMap.get("status"));
            courseIds.append((String) stringMap.get(""));
            // booleanText unboxes each flag, so every answer must carry preview, questionnaire and
            // results.
            previews.append(booleanText((Boolean) stringMap.get("preview")));
            questionaires.append(booleanText((Boolean) stringMap.get("questionnaire")));
            results.append(booleanText((Boolean) stringMap.get("results")));
            Object detailOpt = stringMap.get("pdfdetailfreetexts");
            // The PDF detail flag is optional: a missing or non-Boolean value adds nothing, but
            // its separator is still written, so three answers where only the first and last carry
            // the flag give X, , Y.
            if (detailOpt instanceof Boolean) {
                pdfDetails.append(booleanText((Boolean) detailOpt));
            }

        }
        // Labels are set only after the loop, so a cast failure midway leaves them as the send
        // handler cleared them.
        statusLabel.setText(status.toString());
        pdfDetailLabel.setText(pdfDetails.toString());
        previewLabel.setText(previews.toString());
        questionnaireLabel.setText(questionaires.toString());
        resultsLabel.setText(results.toString());
        courseIdLabel.setText(courseIds.toString());
        responseDetails = pdfDetailshelper.toString();
    }

    private void showResult(Map<String, ?> statusMap) {
        String status = (String) statusMap.get("status");
        Boolean preview = (Boolean) statusMap.get("preview");
        Boolean questionnaire = (Boolean) statusMap.get("questionnaire");
        Boolean results = (Boolean) statusMap.get("results");
        Object detailOpt = statusMap.get("pdfdetailfreetexts");
        // An absent PDF flag clears its label instead of keeping the old text.
        if (detailOpt instanceof Boolean) {
            pdfDetailLabel.setText(booleanText((Boolean) detailOpt));
        } else {
            pdfDetailLabel.setText("");
        }
        statusLabel.setText(status);
        previewLabel.setText(booleanText(preview));
        questionnaireLabel.setText(booleanText(questionnaire));
        resultsLabel.setText(booleanText(results));
        StringBuilder builder = new StringBuilder();
        // The dump starts at indent level 0.
        appendMap(statusMap, builder, 0);
        responseDetails = builder.toString();
    }

    /**
     * Renders a map as {key => value...} with its keys in sorted order; the indent is two spaces
     * per level and comes before every key and the closing brace, with no line breaks added.
     */
    private void appendMap(Map<String, ?> stringMap, StringBuilder builder, int level) {
        String indent = "";
        for (int i = 0; i < level; ++i) {
            indent += "  ";
        }
        final ArrayList<String> keys = new ArrayList<>(stringMap.keySet());
        // An empty map prints {} with no indent.
        if (keys.isEmpty()) {
            builder.append("{}");
            return;
        }
        Collections.sort(keys);
        builder.append("{");
        for (String s : keys) {
            builder.append(indent);
            builder.append(s);
            builder.append(" => ");
            appendValue(stringMap.get(s), builder, level);
        }

        builder.append(indent);
        builder.append("}");

    }

    private void appendValue(Object value, StringBuilder builder, int level) {
        // Values must be non-null, since getClass is called on them; arrays are handled as
        // Object[] and, like maps, rendered one level deeper, while any other value is appended
        // through its string form.
        if (value.getClass().isArray()) {
            appendArray((Object[]) value, builder, level + 1);
        } else if (value instanceof Map) {
            appendMap((Map<String, ?>) value, builder, level + 1);
        } else {
            builder.append(value);
        }
    }

    private void appendArray(Object[] value, StringBuilder builder, int level) {
        String indent = "";
        for (int i = 0; i < level; ++i) {
            indent += "  ";
        }

        // An empty array prints [] and the loop below adds nothing.
        if (value.length == 0) {
            builder.append("[]");
        }

        for (int i = 0; i < value.length; ++i) {
            builder.append(indent);
            builder.append("[");
            builder.append(i);
            builder.append("] = ");
            // Each element is written as [index] = value at this array's indent; a key a holding
            // [x, y] in a level-0 map renders as {a =>   [0] = x  [1] = y}.
            appendValue(value[i], builder, level);
        }
    }

    /**
     * Maps a flag to the localized generic.yes or generic.no text; a null flag throws on unboxing.
     */
    private static String booleanText(Boolean flag) {
        return Messages.getString(
                flag ? "generic.yes" : "generic.no");
    }

}
