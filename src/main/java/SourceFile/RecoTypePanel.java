/*
 * Panel for choosing how recognised pages are classified. Its combo box lists one entry per valid
 * calibration sheet in the calibration directory, followed by the selectable decider names from
 * the stored setting. setPage takes the page's own deciders or falls back to defaults, rebuilds
 * the list and selects the matching entry. While notifyChanges is on, the action-box callback
 * stores the selection in settings. A separate action listener builds the matching
 * RecoStateDecider and shows the calibration sheet when a calibration decider is active.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoDataFetcher;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.CalibrationRecoStateDecider;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class RecoTypePanel extends ScrollablePanel
{
    private JLabel label;

    private AutoSizeComboBox deciderCombo;

    private CalibrationPanel calibrationPanel;

    private JScrollPane calibrationScroll;

    /**
     * When false, selection changes and populateDeciders leave the stored settings untouched; the
     * listener that rebuilds stateDecider runs regardless.
     */
    boolean notifyChanges = true;

    /**
     * Used by CalibrationSheetItem.toString to format print dates.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    AbstractRecognizedPage page;

    RecoStateDecider stateDecider;

    NeedsCorrectionDecider correctionDecider;

    boolean showAdaptive = true;

    boolean showCalibration = true;

    private RecoDataFetcher fetcher;

    RecoTypePanel(RecoDataFetcher fetcher)
    {
        this(fetcher, true);
    }

    /**
     * With build false, no components exist. createComponents and layoutComponents must run before
     * setPage, which dereferences the combo box and the label.
     */
    RecoTypePanel(RecoDataFetcher fetcher, boolean build)
    {
        super(new LC().wrapAfter(1).hideMode(3).fillX(), new AC().align("center"));
        this.fetcher = fetcher;
        if (build)
        {
            createComponents();
            layoutComponents();
        }
    }

    public void setPage(@Nullable final AbstractRecognizedPage page)
    {
        // The deciders are refreshed before populateDeciders, which selects the entry matching
        // stateDecider. The combo box and its label are hidden when exactly one entry exists.
        this.page = page;
        updateStateDecider();
        updateCorrectionDecider();
        updateCalibrationPanel();
        populateDeciders(stateDecider);
        deciderCombo.setVisible(deciderCombo.getModel().getSize() != 1);
        label.setVisible(deciderCombo.getModel().getSize() != 1);
    }

    private void updateStateDecider()
    {
        // Without a page, or with a page lacking its own decider, the default depends on an
        // Initializer check.
        if (page != null && page.getRecoStateDecider() != null)
        {
            stateDecider = page.getRecoStateDecider().copy();
        }
        else
        {
            if(Initializer.isKlaus())
            {
                stateDecider = RecoParams.createDecider();
            }
            else
            {
                stateDecider = ScanResolution.createRecoStateDecider();
            }
        }
    }

    protected void updateCorrectionDecider()
    {
        if (page != null && page.getNeedsCorrectionDecider() != null)
        {
            correctionDecider = page.getNeedsCorrectionDecider().copy();
        }
        else
        {
            correctionDecider = ScanResolution.createNeedsCorrectionDecider();
        }
    }

    public NeedsCorrectionDecider getCorrectionDecider()
    {
        return correctionDecider;
    }

    public boolean getShowAdaptive() {
        return showAdaptive;
    }

    public boolean getShowCalibration() {
        return showCalibration;
    }

    public RecoStateDecider getStateDecider() {
        return stateDecider;
    }

    protected void createComponents()
    {
        label = GuiFactory.createLabel(Messages.getString("reco.ti.recotype"), UiConstants.TITLE_BOLD_FONT);
        // Settings callback. A calibration entry stores the calibration label as the decider name
        // and the sheet's id as the calibration selection. Any other entry stores its own name and
        // -1 as the selection.
        deciderCombo = GuiFactory.createActionBox(() ->
        {
            // Skipped while notification is off or the combo box is empty, for example right after
            // clearItems during a rebuild.
            if (notifyChanges && deciderCombo.getModel().getSize() > 0)
            {
                Object item = deciderCombo.getSelectedItem();
                
                Setting2 value = ScanResolution.recoStateDecider;
                {
                    Map<Language, String> newValues = new HashMap<>();
                    if(item instanceof CalibrationSheetItem)
                    {
                        newValues.put(Language.getDefaultLanguage(), Messages.getString("reco.ti.calibration"));
                        ScanResolution.calibrationSelection.setValue(Application.getDatabase(),
                                                                               ((CalibrationSheetItem)item).calibrationId);
                    }
                    else
                    {
                        newValues.put(Language.getDefaultLanguage(), getSelectedDeciderName(deciderCombo));
                        ScanResolution.calibrationSelection.setValue(Application.getDatabase(), -1);
                    }
                    value.setStringValues(Application.getDatabase(), 0, newValues);
                }
            }
        });
        fillDeciderItems(deciderCombo, ScanResolution.recoStateDecider);

        // Regardless of notifyChanges, this rebuilds stateDecider from the selection and keeps the
        // previous correction mode. The adaptive name gives an adaptive decider; any other choice
        // gives a calibration decider.
        ActionListener listener = e ->
        {
            if (deciderCombo.getModel().getSize() > 0)
            {
                String name = getSelectedDeciderName(deciderCombo);
                if (RecoStateDecider.AvailableDeciders.ADAPTIVE.getDisplayName().equals(name))
                {
                    stateDecider = new AdaptiveRecoStateDecider(isAutoSelect(), stateDecider.getCorrectionMode());
                }
                else
                {
                    stateDecider = new CalibrationRecoStateDecider(stateDecider.getCorrectionMode());
                    // Only a calibration sheet entry loads data from its file and shows the page;
                    // another non-adaptive name leaves the new calibration decider without data.
                    if (deciderCombo.getSelectedItem() instanceof CalibrationSheetItem)
                    {
                        File file = new File(((CalibrationSheetItem)deciderCombo.getSelectedItem()).filePath);
                        try
                        {
                            // A VersionException is reported in an error dialog; a null page
                            // leaves the decider without data and the panel unchanged.
                            AbstractRecognizedPage page = new FallbackRecoDataFetcher(this.fetcher).fetchRecData(file);
                            if (page != null) {
                                ((CalibrationRecoStateDecider)stateDecider).setCalibrationData((RecoCalibrationData) page);
                                calibrationPanel.showPage(page, file);
                            }
                        } catch (AbstractRecognizedPage.VersionException e1) {
                            GuiFactory.showErrorDialog(Messages.getString("reco.er.rec.recodata.too.new"));
                        }
                    }
                }
                updateCalibrationPanel();
            }
        };

        deciderCombo.addActionListener(listener);

        calibrationPanel = new CalibrationPanel();
        calibrationScroll = GuiFactory.createScrollPane((Component) calibrationPanel);
    }


    protected boolean isAutoSelect() {
        return false;
    }

    protected void populateDeciders(RecoStateDecider selectDecider)
    {
        // The list is rebuilt from scratch with calibration entries first and the setting's
        // decider names after them, so index 0 is the first valid sheet if one exists.
        deciderCombo.clearItems();
        // listFiles returns null when the directory cannot be listed; the sheet loop is then
        // skipped.
        File[] files = Application.getScanDirectories().getDir(ProcessingStage.CALIBRATION).listFiles(RecFile.recFileFilter);
        int selectedCalibrationId;
        // -1 means no calibration is preselected. The first valid sheet found then becomes the
        // selection and, with notifyChanges on, is stored in the calibration setting.
        if(selectDecider instanceof CalibrationRecoStateDecider)
        {
            selectedCalibrationId = ((CalibrationRecoStateDecider) selectDecider).getCalibrationId();
        }
        else
        {
            selectedCalibrationId = -1;
        }
        RecoDataFetcher fetcher = new FallbackRecoDataFetcher(this.fetcher);
        if(files != null)
        {
            for (File f : files) {
                AbstractRecognizedPage page = fetcher.fetchRecData(f);
                // A file counts only if its data marks a calibration page and the database holds a
                // questionnaire of calibration type with that id.
                if (page != null && page.isCalibrationPage() && AnswerDao.exists(page.getId()) && AnswerDao.loadFromDB2(page.getId()).getType() == QuestionnaireMode.TYPE_CALIBRATION) {
                    CalibrationSheetItem item = new CalibrationSheetItem(this);
                    item.calibrationId = page.getId();
                    item.filePath = f.getAbsolutePath();
                    deciderCombo.addItem(item);
                    if (selectedCalibrationId == -1) {
                        selectedCalibrationId = item.calibrationId;
                        if (notifyChanges)
                            ScanResolution.calibrationSelection.setValue(Application.getDatabase(),
                                    item.calibrationId);
                    }
                }
            }
        }
        fillDeciderItems(deciderCombo, ScanResolution.recoStateDecider);
        // A calibration decider selects the entry with the matching id and selects nothing here if
        // none matches. An adaptive decider is selected by display name, and anything else picks
        // index 0.
        if (selectDecider instanceof CalibrationRecoStateDecider) {
            for (int i = 0; i < deciderCombo.getModel().getSize(); i++) {
                Object item = deciderCombo.getItemAt(i);
                if (item instanceof CalibrationSheetItem && ((CalibrationSheetItem)item).calibrationId == selectedCalibrationId) {
                    deciderCombo.setSelectedIndex(i);
                    break;
                }
            }
        } else if (selectDecider instanceof AdaptiveRecoStateDecider) {
            selectDecider(deciderCombo, RecoStateDecider.AvailableDeciders.ADAPTIVE);
        } else {
            deciderCombo.setSelectedIndex(0);
        }
    }

    protected void layoutComponents()
    {
        add(label);
        add(deciderCombo, new CC().gapBottom("10").growX());
        add(calibrationScroll, new CC().growX().hideMode(3));
    }

    public String getTitle()
    {
        return null;
    }
    
    public void setNotifyChanges(boolean notify)
    {
        notifyChanges = notify;
    }

    protected void updateCalibrationPanel()
    {
        // The calibration view is shown only while the current decider is a calibration decider.
        // revalidate lets the layout, which gives hidden components no space, reflow.
        calibrationScroll.setVisible(stateDecider instanceof CalibrationRecoStateDecider);
        revalidate();
    }

    /**
     * Matches Option items by collated comparison of their text with the display name, and falls
     * back to the first entry when nothing matches.
     */
    private void selectDecider(AutoSizeComboBox combo, Identifiable i)
    {
        for (int id = 0; id < combo.getItemCount(); ++id)
        {
            Object item = combo.getItemAt(id);
            if (item instanceof Option && Messages.equalsCollated(item.toString(), i.getDisplayName()))
            {
                combo.setSelectedIndex(id);
                return;
            }
        }
        combo.setSelectedIndex(0);
    }

    /**
     * Option items yield their key and other items their text; null means there is no combo box or
     * no selection.
     */
    private String getSelectedDeciderName(AutoSizeComboBox combo)
    {
        if (combo != null)
        {
            Object name = combo.getSelectedItem();
            if(name == null)
            {
                return null;
            }
            if(name instanceof Option)
                return ((Option)name).getKey();
            return name.toString();
        }
        return null;
    }

    
    /**
     * Appends one display name per selectable value of the setting, in the setting's order.
     */
    private static <T extends Enum<T> & Identifiable> void fillDeciderItems(AutoSizeComboBox combo, EnumSetting2<T> set)
    {
        List<T> items = set.getSelectableValues();
        List<String> ident = new ArrayList<>(items.size());
        for (Identifiable item : items)
            ident.add(item.getDisplayName());
        combo.appendItems(ident, false);
    }
}
