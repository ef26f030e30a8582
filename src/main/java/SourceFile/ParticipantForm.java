package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ParticipantForm extends AbstractModelEditor<Participant> implements ParticipantPage {

    // -------------------------------------------------------------------------
    // Feldvariablen.
    // -------------------------------------------------------------------------

    /**
     * Das Eingabefeld für den Vornamen des Probanden.
     */
    private GenericTextField forenameField;

    /**
     * Das Eingabefeld für den Nachnamen des Probanden.
     */
    private GenericTextField lastNameField;

    private GenericTextField emailField;

    /**
     * Das Eingabefeld für die Matrikelnummer des Probanden.
     */
    private GenericTextField idNumberField;

    /**
     * Das Eingabefeld für das Aliasfeld des Probanden (Pseudonym).
     */
    private GenericTextField aliasField;

    /**
     * Das Eingabefeld für die Aufgabenreihenfolge
     */
    private GenericTextField permutationField;

    /**
     * Das Auswahlfeld für Entscheidung, ob Proband in der
     * Gleitklauselreferenzgruppe oder nicht.
     */
    private ListenedCheckBox groupCheckBox;

    /**
     * Die Labels zur Maskierung der freien Zeilen.
     */
    private JLabel[] rowLabels;

    /**
     * Das benutzerdefinierte Zusatzfeld (Freefield)
     */
    private GenericTextField[] valueFields;

    /**
     * Ermittelt die Einstellung eines Freefields.
     *
     * @param n Der Index (Feld-Nummer) des FreefieldsTextfelds.
     * @return Die Einstellung des Freefields.
     * @throws IllegalArgumentException Wenn außerhalb von [1,10].
     */
    public static TextSetting2 getFreeDbParam(int n) {
        // Only 1 to 10 are valid; any other value throws.
        switch (n) {
            case 1:
                return FreeFieldParamGroup.freeField1;
            case 2:
                return FreeFieldParamGroup.freeField2;
            case 3:
                return FreeFieldParamGroup.freeField3;
            case 4:
                return FreeFieldParamGroup.freeField4;
            case 5:
                return FreeFieldParamGroup.freeField5;
            case 6:
                return FreeFieldParamGroup.freeField6;
            case 7:
                return FreeFieldParamGroup.freeField7;
            case 8:
                return FreeFieldParamGroup.freeField8;
            case 9:
                return FreeFieldParamGroup.freeField9;
            case 10:
                return FreeFieldParamGroup.freeField10;
            default:
                throw new IllegalArgumentException("unknown freedbparam");
        }
    }

    /**
     * Ermittelt die Probanteninformationen des Formulars.
     */
    @Override
    public ImportParticipant getParticipantData() {

        // Ermittle die Daten aus den Textfeldern.
        String alias = aliasField.getText().trim();
        String forename = forenameField.getText().trim();
        String lastName = lastNameField.getText().trim();
        String seed = permutationField.getText().trim();

        String idNumber = idNumberField.getText().trim();
        String email = emailField.getText().trim();

        // Ermittle den Wert der Referenzgruppenauswahlbox.
        boolean typeGroupSelected = groupCheckBox.isSelected();

        // Initialisiere das zu ladende Freefieldarray.
        String[] freeFields = new String[10];

        // Initialisiere alle Zusatzfelder.
        for (int i = 0; i < 10; i++) {

            // Lade das Feld aus der Maske.
            String input = valueFields[i].getText();

            freeFields[i] = input;
        }

        // Erzeuge einen neuen Probanten mit den gesammelten Daten.
        return new ImportParticipant(alias, idNumber, lastName, forename, email, seed, typeGroupSelected, freeFields);
    }

    @Override
    public AbstractModelEditor<Participant> getPage() {
        return this;
    }

    @Override
    public void init() {
        forenameField = GuiFactory.createSizedField(30, 100);
        lastNameField = GuiFactory.createSizedField(30, 100);
        idNumberField = GuiFactory.createIntegerField(50);
        emailField = GuiFactory.createSizedField(30, 100);
        aliasField = GuiFactory.createSizedField(30, 100);
        // Only one of email and permutation is shown, depending on the online portal feature, but
        // both are always created.
        permutationField = GuiFactory.createSizedField2(30);
        groupCheckBox = GuiFactory.createOptionBox(false);
        // Both arrays hold exactly ten entries, matching the ten extra fields.
        rowLabels = new JLabel[10];
        valueFields = new GenericTextField[10];
        for (int i = 0; i < 10; i++) {
            rowLabels[i] = GuiFactory.createLabel();
            valueFields[i] = GuiFactory.createSizedField2(30);
        }
    }

    @Override
    protected void buildContent(JPanel panel) {
        // Alias.
        panel.add(GuiFactory.createLabel2(Messages.getString("klaus.parti.la.alias")));
        panel.add(aliasField, GROW_X_CONSTRAINT);
        // Vorname.
        panel.add(GuiFactory.createLabel2(Messages.getString("klaus.parti.la.forename")));
        panel.add(forenameField, GROW_X_CONSTRAINT);
        // Nachname.
        panel.add(GuiFactory.createLabel2(Messages.getString("klaus.parti.la.lastname")));
        panel.add(lastNameField, GROW_X_CONSTRAINT);
        // Matrikelnummer.
        panel.add(GuiFactory.createLabel2(Messages.getString("klaus.parti.la.idnumber")));
        panel.add(idNumberField, GROW_X_CONSTRAINT);

        // With the portal feature the email field replaces the permutation field in the same row.
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            panel.add(GuiFactory.createLabel2("E-Mail:"));
            panel.add(emailField, GROW_X_CONSTRAINT);
        } else {
            // Aufgabenbeginnnummer.
            panel.add(GuiFactory.createLabel2(Messages.getString("klaus.parti.la.permutation")));
            panel.add(permutationField, GROW_X_CONSTRAINT);
        }

        // Gleitklausel-Referenzgruppe.
        panel.add(GuiFactory.createLabel2(Messages.getString("klaus.parti.la.gleitklauselreferenzgruppe")));
        panel.add(groupCheckBox);
        // Zusatzfelder.
        for (int i = 0; i < 10; i++) {
            panel.add(rowLabels[i]);
            panel.add(valueFields[i], GROW_X_CONSTRAINT);
        }
    }

    @Override
    public void initComponents() {
        forenameField.setText("");
        lastNameField.setText("");
        idNumberField.setText("");
        aliasField.setText("");
        emailField.setText("");
        permutationField.setText("");
        groupCheckBox.setSelected(false);
        for (int i = 0; i < 10; i++) {

            // Überschreibe die fixen Feldtitel mit den aktuellen Namen der Felder auf der
            // DB.
            String freedbparam = ParticipantForm.getFreeDbParamName(i + 1);
            rowLabels[i].setText(freedbparam + ":");
            valueFields[i].setText("");

            // Zeige nur die Felder an, für die ein Name konfiguriert ist.
            boolean used = !Stuff.isEmpty(freedbparam, true);
            rowLabels[i].setVisible(used);
            valueFields[i].setVisible(used);

        }
    }

    @Override
    public String getErrorMessage() {
        String id = idNumberField.getText();
        // A non-blank ID is passed to showOverlayMessage; its result is returned if it reports an
        // error, otherwise the email is checked as well.
        if (!Stuff.isEmpty(id, true)) {
            String idError = KlausApplication.showOverlayMessage(id);
            if (idError != null) {
                return idError;
            }
        }

        String email = emailField.getText();
        // A blank email is allowed; otherwise it has to be a valid address.
        if (!(Stuff.isBlank(email) || Stuff.isValidEmail(email))) {
            return email + " ist keine gültige E-Mail-Adresse";
        }

        return null;
    }

    @Override
    public JComponent getFocusComponent() {
        return aliasField;
    }

    @Override
    public String getTitle() {
        return Messages.getString("klaus.part.title");
    }

    // -------------------------------------------------------------------------
    // Hilfsmethoden bezüglich der Zusatzfelder.
    // -------------------------------------------------------------------------

    /**
     * Ermittelt den Name eines bestimmten Freefields.
     *
     * @param n Der Index (Feld-Nummer) eines FreefieldsTextfelds.
     * @return Der zugehörige, "rohe" Name des Freefields.
     * @throws IllegalArgumentException Wenn außerhalb von [1,10].
     */
    public static String getFreeDbParamName(int n) {
        // This check comes before getFreeDbParam, so an invalid n throws here with its own
        // message.
        if (n < 1 || n > 10) {
            throw new IllegalArgumentException("n must be beetween 1 and 10");
        }
        TextSetting2 formfield = ParticipantForm.getFreeDbParam(n);
        return formfield.readValue(Application.getDatabase());
    }

    /**
     * Setzt den Wert eines FreeparamTextfelds.
     *
     * @param n     Der Index (Feld-Nummer) des FreeparamTextfelds.
     * @param value Der Wert des Felds.
     * @throws IllegalArgumentException Wenn außerhalb von [1,10].
     */
    public static void setFreeDbParamValue(int n, String value) {
        // Writes the value to the current database for the given field number.
        if (n < 1 || n > 10) {
            throw new IllegalArgumentException("n must be beetween 1 and 10");
        }
        TextSetting2 formfield = ParticipantForm.getFreeDbParam(n);
        formfield.writeValue(Application.getDatabase(), value);
    }
}
