/*
 * Base for writers that collect a questionnaire as an XmlElement tree and then serialize it.
 * Subclasses implement one write method per question kind and append each built element to
 * container through appendNode. They also fill the answerRanges, sections and extraNodes lists,
 * the summary and footer, and the meta lists. writeTo then assembles a fresh root from all of this
 * in a fixed order and writes it out. Translated texts follow one pattern throughout: the
 * canonical language value goes into a plain attribute, and every other non-empty translation goes
 * into an INTLVAL child holding LANGENTRY elements.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jetbrains.annotations.NonNls;

public abstract class QuestionnaireWriter {
    /**
     * Global meta is kept as two parallel lists, where the value at each index belongs to the key
     * at that index; writeTo adds them to the root.
     */
    List<String> metaKeys = new LinkedList<String>();
    List<Map<Language, String>> metaValues = new LinkedList<Map<Language, String>>();
    /**
     * Extra meta is paired the same way, but writeTo adds it to summary instead of the root.
     */
    List<String> extraKeys = new LinkedList<String>();
    List<Map<Language, String>> extraValues = new LinkedList<Map<Language, String>>();
    /**
     * When set, writeTo adds a META with key EXTERNALID_IN_RAWDATA and value "true" to the root.
     */
    protected boolean externalIdInRawData;
    protected String root;
    /**
     * Optionaler Footer, der zuletzt an das Hauptelement angehängt wird.
     */
    protected XmlElement footer;
    /**
     * Must be set before writeTo whenever extra meta exists, because addExtraMeta then calls
     * addMetaChild on it.
     */
    XmlElement summary;
    /**
     * appendNode dereferences this, so a subclass must assign it before the first question is
     * written.
     */
    XmlElement container;
    Deque<XmlElement> nodeStack = new ArrayDeque<XmlElement>();
    XmlElement currentNode;
    /**
     * Kept in insertion order and wrapped in one ANSWERRANGES element by writeTo, which leaves
     * that element out when the list is empty.
     */
    ArrayList<XmlElement> answerRanges = new ArrayList<XmlElement>();
    ArrayList<XmlElement> sections = new ArrayList<XmlElement>();
    ArrayList<XmlElement> extraNodes = new ArrayList<XmlElement>();
    /**
     * When true, writeTo writes the XML declaration and the getRootElementName text ahead of the
     * tree.
     */
    boolean withXmlHeader = true;

    /**
     * A set, so registering the same name twice keeps one entry; getRegisteredNames returns the
     * live set.
     */
    private Set<String> registeredNames = new HashSet<String>();

    public Set<String> getRegisteredNames() {
        return registeredNames;
    }

    protected void registerName(String name) {
        registeredNames.add(name);
    }

    /**
     * Erzeugt ein XML-Element, welches die Übersetzungen eines Attributs enthält, wobei
     * die 1. Sprache nicht berücksichtigt wird.
     * <p/>
     * Das Element hat folgendes Aussehen:
     * <p/>
     * &lt;$container$ [params]&gt;
     * &lt;INTLVAL KEY=#Key# &gt;
     * &lt;LANGENTRY LANG="#Language1#" VALUE="#Value1#"/&gt;
     * &lt;LANGENTRY LANG="#Language2#" VALUE="#Value2#"/&gt;
     * &lt;...&gt;
     * &lt;/INTLVAL&gt;
     * &lt;/$container$&gt;
     * <p/>
     * Wenn nur für die 1. Sprache Übersetzungen existieren, wird das Element nicht erzeugt.
     *
     * @param container Parent-Element
     * @param key       Bezeichner
     * @param values    Liste von Übersetzungen
     */
    protected static void addTranslations(final XmlElement container, @NonNls final String key,
                               final Map<Language, String> values) {
        // The INTLVAL is built before it is known whether any translation qualifies, and it is
        // attached only at the end.
        final XmlElement intlval = new XmlElement();
        intlval.setName("INTLVAL");
        intlval.setAttribute("KEY", (Serializable) key);
        boolean has = false;
        // Walks the map in its own iteration order, so LANGENTRY order follows the map type passed
        // in; a null map throws NullPointerException here.
        for (final Map.Entry<Language, String> entry : values.entrySet()) {
            final Language lang = entry.getKey();
            // 1. Sprache ist bereits in params enthalten
            if (lang.equals(Language.CANONICAL_LANGUAGE)) {
                continue;
            }

            final String val = entry.getValue();
            // Entries rejected by Stuff.isEmptyText are skipped as well. Example: a map with a
            // canonical value, a second language with "Age" and a third with an empty string
            // yields one INTLVAL holding a single LANGENTRY for the second language.
            if (Stuff.isEmptyText(val)) {
                continue;
            }
            has = true;
            final XmlElement attVal = new XmlElement();
            attVal.setName("LANGENTRY");
            attVal.setAttribute("LANG", (Serializable) lang.getTwoLetterCode());
            attVal.setAttribute("VALUE", (Serializable) val);
            intlval.addChild(attVal);
        }
        if (has) {
            container.addChild(intlval);
        }
    }

    /** Erzeugt aus einer ML-Liste eine list <sprache, 1. eintrag>. */
    static Map<Language, String> firstValues(final Map<Language, List<String>> values) {
        // A null or empty map gives null rather than an empty map. Passing that result to
        // addTranslatedAttribute then writes nothing.
        if (values == null || values.isEmpty()) {
            return null;
        }
        final Map<Language, String> ret = new HashMap<Language, String>();
        for (final Map.Entry<Language, List<String>> entry : values.entrySet()) {
            // Languages whose list is empty are left out, and a language mapped to [Ja, Nein]
            // contributes Ja. A null list throws NullPointerException.
            if (!entry.getValue().isEmpty()) {
                ret.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return ret;
    }


    /**
     * Setzt das Attribut mit dem Wert der kanonischen Sprache und hängt die übrigen Übersetzungen
     * wie in {@link #addTranslations(XmlElement, String, Map)} an.
     * Bei fehlenden Übersetzungen geschieht nichts.
     *
     * @param rootParent  Element, an dem das Attribut gesetzt wird
     * @param rootKey     Name des Attributs
     * @param translation Übersetzungen
     */
    static void addTranslatedAttribute(final XmlElement rootParent, @NonNls final String rootKey,
                             final Map<Language, String> translation) {
        // Nothing is written for a null or empty map. Otherwise the attribute is always set, to ""
        // when the canonical language is missing, and the other translations still go into
        // INTLVAL.
        if (translation == null || translation.isEmpty()) {
            return;
        }
        rootParent.setAttribute(rootKey, (Serializable) nullToEmpty(translation.get(Language.CANONICAL_LANGUAGE)));
        addTranslations(rootParent, rootKey, translation);

    }

    /** Hier kann die Fragedefinition übergeben werden. */
    public void writeAnswerRange(final QuestionDefinition questionDefinition) {
    }

    /**
     * The type number the concrete writer reports; HeadingQuestionWriter, for example, returns 16.
     */
    public abstract int getQuestionType();

    public abstract void writeScaleQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, Integer scaleCount, boolean countOrder, Map<Language, List<String>> choices, List<String> choiceAnswerIds, List<Integer> scaleValues, Map<Language, String> leftLabel, Map<Language, List<String>> middleLabel, List<String> middleLabelIds, Map<Language, String> rightLabel, Map<Language, String> help, int pageBreakType, Map<String, Map<Language, String>> meta, String code);

    public abstract void writeChoiceQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, Map<Language, List<String>> choices, Vector<String> choiceIds, List<Integer> choiceValues, Map<Language, String> help, Map<Language, String> before, Map<Language, String> after, int pageBreakType, Map<String, Map<Language, String>> meta, String code);

    public abstract void writeNumberQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, Long size, Map<Language, List<String>> choices, Long columnCount, Map<Language, String> help, Map<Language, String> note, int pageBreakType, Map<String, Map<Language, String>> meta, QuestionDefinition question1, String sqlCode, String fourCaVersion, Integer minimumChoiceCount);

    public abstract void writeTextQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, Map<Language, String> help, Map<Language, String> before, Map<Language, String> after, int pageBreakType, Map<String, Map<Language, String>> meta, String code);

    public abstract void writeFileQuestion(Map<Language, String> question, Long maxAnswerSize, Long minAnswerSize, Map<Language, String> help, Map<Language, File> exampleFiles, int pageBreakType, Map<String, Map<Language, String>> meta, Boolean mandatory) throws IOException;

    public abstract void writeStopQuestion(Map<Language, String> question, Boolean visible, int pageBreakType, Map<String, Map<Language, String>> meta);

    public abstract void writeFreeQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, Boolean multiline, Long size, Map<Language, String> help, Map<Language, String> note, int pageBreakType, Map<String, Map<Language, String>> meta, FieldImage image, String code) throws IOException;

    public abstract void writeWildcardQuestion(Map<Language, String> question, Map<Language, String> additionalText, Boolean relevant, Map<Language, String> help, Map<Language, String> note, int pageBreakType, Map<String, Map<Language, String>> meta, String code);

    public abstract void writeSimpleQuestion(Map<Language, String> text, Boolean visibleInRender, int pageBreakType, Map<String, Map<Language, String>> meta, Map<Language, String> description, Map<Language, String> help);

    public abstract void writeScaledQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, QuestionDefinition catalogQuestionDefinition, Integer size, Map<Language, String> help, Map<Language, String> note, int pageBreakType, Map<String, Map<Language, String>> meta, String code);

    public abstract void writePolarityQuestion(Map<Language, String> question, Boolean mandatory, Boolean relevant, QuestionDefinition catalogQuestionDefinition, Integer size, Map<Language, String> help, Map<Language, String> note, int pageBreakType, Map<String, Map<Language, String>> meta, String code);

    public abstract void writeOptionGroup(String scaleId, boolean mandatory, boolean randomOrder, int scalePoints, List<ScoredChoice> choices, int horizontalId, Map<String, Map<Language, String>> meta);

    /**
     * Setzt zusätzliche Metainformationen.
     *
     * @param metaData Zusätzliche Metainformationen
     */
    public abstract void writeDocumentMeta(Map<String, Map<Language, String>> metaData);

    /** Konvertiert eine Fragebatterie. */
    public abstract void writeRatingScale(final Map<Language, String> group, final Map<Language, String> minText,
                              final Map<Language, String> maxText, final String id, final String description,
                              final int groupIndex, final List<String> items, final String sqlCode,
                              final Double minAnswerSize, final Double maxAnswerSize);

    public abstract void writeSelectionTable(String QCode, String[] labels, String[] sqlVals, Map<String, List<Integer>> map);

    /**
     * Called once per writeTo, so each call starts from a new root element.
     */
    protected abstract XmlElement createRootNode();

    public abstract String getRootElementName();

    /**
     * Schreibt den Fragebogen als XML in den Writer.
     *
     * @param w Ausgabestream
     * @throws IOException falls ein I/O-Fehler beim Schreiben auftritt.
     */
    public final void writeTo(@NonNls final Writer w) throws IOException {

        // Hauptelement des XML-Streams
        XmlElement rootTree = createRootNode();

        // Root children are added in this order: the external-id meta, the global meta,
        // ANSWERRANGES, summary, the sections, the extra nodes and the footer. The meta goes
        // through addMetaChild and the rest through addChild.
        if (externalIdInRawData) {
            addSingleMeta(rootTree, "EXTERNALID_IN_RAWDATA",
                    String.valueOf(Boolean.TRUE));
        }

        //global params
        addGlobalMeta(rootTree);

        //answerranges
        if (!answerRanges.isEmpty()) {
            // The wrapper is built anew on each call, but the collected range elements themselves
            // are reused.
            XmlElement answerRangesTag = new XmlElement();
            answerRangesTag.setName("ANSWERRANGES");
            for (XmlElement node : answerRanges) {
                answerRangesTag.addChild(node);
            }
            rootTree.addChild(answerRangesTag);
        }

        // Zusammenfassung anhängen und um die zusätzlichen Metadaten ergänzen
        rootTree.addChild(summary);
        // Extra meta is added to summary itself on every call, so a second writeTo on the same
        // writer adds those META elements to it again.
        addExtraMeta(summary);

        for (XmlElement element : sections) {
            rootTree.addChild(element);
        }
        for (XmlElement element : extraNodes) {
            rootTree.addChild(element);
        }

        // A footer left null is skipped.
        if (footer != null) {
            rootTree.addChild(footer);
        }

        // Start schreiben
        if (withXmlHeader) {
            // Both strings are written only with the header; after setXmlHeader(false), the output
            // starts directly with the tree.
            w.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
            w.write(getRootElementName());
        }
        // The serialization itself is XmlElement's writeTo applied to the assembled root.
        rootTree.writeTo(w);
    }

    /**
     * Setzt, ob der XML-Header geschrieben werden soll.
     * Standard: Ja.
     *
     * @param flag <code>true</code>, falls der XML-Header geschrieben werden soll.
     */
    public void setXmlHeader(boolean flag) {
        withXmlHeader = flag;
    }

    /**
     * Setzt Metadaten für den Writer, welche für alle Fragen des Fragebogens gültig sind.
     *
     * @param meta Liste von Metadaten-Spalte/Wert-Paaren
     */
    public final void setMetaData(final Map<String, Map<Language, String>> meta) {
        // Copies the map into two parallel lists in its iteration order and replaces, rather than
        // extends, any earlier global meta. A null map throws NullPointerException.
        final List<String> metaKeysList = new ArrayList<String>(meta.size());
        final List<Map<Language, String>> metaValuesList = new ArrayList<Map<Language, String>>(meta.size());
        //Metadaten
        for (final Map.Entry<String, Map<Language, String>> entry : meta.entrySet()) {
            metaKeysList.add(entry.getKey());
            metaValuesList.add(entry.getValue());
        }
        setMetaLists(metaKeysList, metaValuesList);
    }

    /**
     * Setzt Metadaten für den Writer, welche für alle Fragen des Fragebogens gültig sind.
     *
     * @param metaKeys1 Spaltenliste
     * @param meta1     Wertliste
     */
    public final void setMetaLists(final List<String> metaKeys1, final List<Map<Language, String>> meta1) {
        // Keeps the caller's lists themselves, so later changes to them appear in the output. Both
        // lists must have the same length and order.
        metaKeys = metaKeys1;
        metaValues = meta1;
    }

    /** Fügt die global gesetzte Liste von Metainformationen als META-Elemente an das angegebene Element an. */
    protected final void addGlobalMeta(final XmlElement p) {
        final Iterator<String> mk = metaKeys.iterator();
        final Iterator<Map<Language, String>> mv = metaValues.iterator();
        // The key iterator drives the loop, so surplus values are ignored. A values list shorter
        // than the keys makes mv.next() throw NoSuchElementException.
        while (mk.hasNext()) {
            addMeta(p, mk.next(), mv.next());
        }
    }

    /** Fügt die zusätzlichen Metainformationen als META-Elemente an das angegebene Element an. */
    protected final void addExtraMeta(final XmlElement p) {
        final Iterator<String> mk = extraKeys.iterator();
        final Iterator<Map<Language, String>> mv = extraValues.iterator();
        // Follows the same pairing rule as addGlobalMeta, applied to extraKeys and extraValues.
        while (mk.hasNext()) {
            addMeta(p, mk.next(), mv.next());
        }
    }

    /**
     * Hängt das Element an den Container an und merkt es als aktuelles Element.
     *
     * @param node anzuhängendes Element
     */
    protected final void appendNode(final XmlElement node) {
        // container must already be set. Afterwards, currentNode points to this element until the
        // next append.
        container.addChild(node);
        currentNode = node;
    }

    /**
     * Liest die angegebene Datei über {@link ByteEncoder} ein.
     *
     * @param file Datei
     * @return Dateiinhalt
     * @throws java.io.IOException Falls beim Öffnen ein Fehler auftritt.
     */
    protected static String readFileText(final File file) throws IOException {
        // Passes the absolute path, so a relative File is first resolved against the working
        // directory.
        return ByteEncoder.encodeFile(file.getAbsolutePath());
    }

    /**
     * Erzeugt ein Metadatum mit genau einer Übersetzung in {@link Language#CANONICAL_LANGUAGE}.
     *
     * @param p          Parent-Element
     * @param key        Schlüssel
     * @param text       Text
     */
    protected static void addSingleMeta(final XmlElement p, final String key, final String text) {
        // Example: addSingleMeta(root, "EXTERNALID_IN_RAWDATA", "true") yields a META with that
        // key and VALUE "true". Because only the canonical entry exists, addTranslations adds no
        // INTLVAL.
        final Map<Language, String> map = new HashMap<Language, String>();
        map.put(Language.CANONICAL_LANGUAGE, text);
        addMeta(p, key, map);
    }

    /**
     * Erzeugt ein Metainformationselement aus den übergebenen Argumenten.
     *
     * @param p          Parent-Element
     * @param key        Schlüssel
     * @param translations Übersetzungen, falls vorhanden
     */
    protected static void addMeta(final XmlElement p, final String key,
                               final Map<Language, String> translations) {
        final XmlElement element = new XmlElement();
        element.setName("META");
        element.setAttribute("KEY", (Serializable) key);
        // A missing canonical value becomes an empty VALUE. A null map throws NullPointerException
        // here, before any element is attached.
        element.setAttribute("VALUE", (Serializable) nullToEmpty(translations.get(Language.CANONICAL_LANGUAGE)));
        addTranslations(element, "VALUE", translations);
        // Attached through addMetaChild, not addChild, like every META built in this class.
        p.addMetaChild(element);
    }

    /**
     * Hängt die übergebenen Metainformationen als META-Elemente an.
     *
     * @param p Element, an welches die Informationen angehängt werden.
     * @param meta Metainfo-Hashtabelle
     */
    protected void addMetaMap(final XmlElement p, final Map<String, Map<Language, String>> meta) {
        // A null map is skipped, but a null value inside the map throws NullPointerException in
        // addMeta.
        if (meta == null) {
            return;
        }
        for (final Map.Entry<String, Map<Language, String>> entry : meta.entrySet()) {
            addMeta(p, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Erzeugt aus einer IntegerListe einen kommagetrennten String.
     *
     * @param list Werte
     * @return kommagetrennte Werte, leer bei <code>null</code>
     */
    protected static String joinIntegers(final List<Integer> list) {
        if (list == null) {
            return "";
        }
        final StringBuffer values = new StringBuffer();
        // The comma goes after every item but the last: [3, 7, 9] gives "3,7,9", an empty list
        // gives "", and a null item is written as "null".
        for (int i = 0; i < list.size(); i++) {
            values.append(list.get(i));
            if (i < list.size() - 1) {
                values.append(",");
            }
        }
        return values.toString();
    }

    /** Wandelt Strings, die <code>null</code> sind, in leere Strings um. */
    public static String nullToEmpty(final String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isExportable()
    {
        return false;
    }
}
