/*
 * Manages the review tab pane of a RecoPanel. The tabs list mirrors the pane's tab order, so a
 * page's position in it serves as its tab index, and each tab's panel is built on first request
 * and registered on the ReviewTab under the controller. updateTabs is the central step: from the
 * current page's corner, ID and barcode state it decides which tabs are enabled and which is
 * selected, may change the frame's zoom, then passes the page to every tab. Enabling and selecting
 * go through setPageEnabled and selectPage, which both look pages up in the list.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

import org.jetbrains.annotations.Nullable;

public class ReviewTabs extends JTabbedPane {


    List<ReviewTab> tabs = new ArrayList<>();
    /**
     * Zoom state per tab title, filled only by addTabWithState.
     */
    Map<String, ZoomState> tabStates = new HashMap<>();
    /**
     * frame supplies page state and is passed to new panels; controller is the key under which
     * panels are registered and found.
     */
    final RecoPanel frame;
    private RecoPanel controller;

    protected ReviewTabs(RecoPanel recoPanel, RecoPanel controller) {
        this.frame = recoPanel;
        this.controller = controller;
    }

    protected void addPage(ReviewTab page) {
        // The page is listed before its component is requested, because getOrCreateComponent only
        // builds panels for listed pages; it is taken out of the list again when no panel exists
        // for it.
        this.tabs.add(page);
        Component comp = getOrCreateComponent(page);
        addTab(page.getTitle(), comp);
        if (comp == null) {
            this.tabs.remove(page);
        }
    }


    protected void setAllEnabled(boolean pEnabled) {
        for (ReviewTab page : this.tabs) {
            setPageEnabled(page, pEnabled);
            getOrCreateComponent(page).setEnabled(pEnabled);
        }
    }

    protected void selectPage(ReviewTab pPage) {
        if (!this.tabs.contains(pPage))
            pPage = this.tabs.get(0);
        int tabIndex = this.tabs.indexOf(pPage);
        // When the tab is already selected nothing changes, including the zoom; otherwise the zoom
        // is set first, so it already holds the tab's target while the pane notifies its change
        // listeners.
        if (tabIndex != getSelectedIndex()) {
            frame.currentZoom = pPage.getTarget();
            setSelectedIndex(tabIndex);
        }
    }

    /**
     * Same as {@link #selectPage(ReviewTab)}.
     */
    protected void selectReviewTab(ReviewTab page) {
        selectPage(page);
    }

    /**
     * The component of the given tab, built on first use; null for a tab that is not shown.
     */
    protected Component getTabComponent(ReviewTab page) {
        return getOrCreateComponent(page);
    }

    protected ReviewTab getCurrentPage() {
        // Needs a selected tab; an empty pane gives index -1.
        return this.tabs.get(getSelectedIndex());
    }


    void updateTabs() {

        AbstractRecognizedPage currentFile = this.frame.currentPage;
        if (frame.fileIndex != -1 && currentFile != null
                && (!currentFile.isIgnored())) {
            // Only the ECKEN panel itself is enabled here; its tab entry is handled below.
            if (this.tabs.contains(ReviewTab.ECKEN))
                getOrCreateComponent(ReviewTab.ECKEN).setEnabled(true);

            // Corners count as plausible only if the metadata passes the check and no temporary
            // corners remain uncommitted.
            boolean cornerPlausibility = frame.currentPage.metaInformation.checkCornerPlausibility()
                    && (!frame.currentPage.hasNonCommittedTempCorners());
            boolean invalidId = (frame.currentPage.bogenIdProblem());
            boolean isIdZoom = frame.currentZoom == ZoomState.ID;
            boolean hasBarcode = (frame.hasBarcode()
                    && (frame.isRecognitionEnabled())
                    && (frame.isPageRecognizable(frame.currentPage)));
            boolean isBarcodeZoom = frame.currentZoom == ZoomState.BARCODE128;

            // A PSEUDO_CORNER zoom on KALIBRIERUNG enables everything; otherwise, with plausible
            // corners and no corner zoom, an ID problem or ID zoom selects ID, and a readable
            // barcode or barcode zoom selects BARCODE, other tabs staying enabled only when
            // nothing needs fixing there; all remaining cases select ECKEN, with other tabs
            // following cornerPlausibility.
            if (frame.currentZoom == ZoomState.PSEUDO_CORNER && getCurrentPage() == ReviewTab.KALIBRIERUNG) {
                setAllEnabled(true);
                setPageEnabled(ReviewTab.KALIBRIERUNG, true);
            }
            else if (cornerPlausibility && (!frame.currentZoom.isCorner())) {
                if (invalidId || (isIdZoom)) {
                    setAllEnabled(!invalidId);
                    setPageEnabled(ReviewTab.ECKEN, true);
                    setPageEnabled(ReviewTab.ID, true);
                    selectPage(ReviewTab.ID);
                } else if (hasBarcode || (isBarcodeZoom)) {
                    setAllEnabled(!hasBarcode);
                    setPageEnabled(ReviewTab.ECKEN, true);
                    setPageEnabled(ReviewTab.ID, true);
                    selectPage(ReviewTab.BARCODE);
                } else
                    setAllEnabled(true);
            } else {
                setAllEnabled(cornerPlausibility);
                setPageEnabled(ReviewTab.ECKEN, true);
                selectPage(ReviewTab.ECKEN);
            }
            setPageEnabled(ReviewTab.BARCODE, (frame.isRecognitionEnabled()));
            // With a barcode but recognition off, BARCODE is disabled; if it is current, selection
            // moves one tab left, from index 2 to 1, never below 0.
            if ((frame.hasBarcode()) && (!frame.isRecognitionEnabled())) {
                setPageEnabled(ReviewTab.BARCODE, false);
                if (getCurrentPage() == ReviewTab.BARCODE) {
                    int selectedIndex = getSelectedIndex();
                    setSelectedIndex(Math.max(selectedIndex - 1, 0));
                }
            }

            // Calibration pages keep FRAGEN and KALIBRIERUNG usable; BARCODE is enabled there only
            // while the ID is invalid.
            if (this.frame.currentPage.isCalibrationPage()) {
                if (frame.hasBarcode()) {
                    setPageEnabled(ReviewTab.BARCODE, invalidId);
                }
                setPageEnabled(ReviewTab.FRAGEN, true);
                setPageEnabled(ReviewTab.KALIBRIERUNG, true);
            }
        }
        else {
            // No usable page: everything disabled, first tab selected and zoom reset.
            setAllEnabled(false);
            setSelectedIndex(0);
            frame.currentZoom = ZoomState.ZOOMED_OUT;
        }
        // Every listed tab receives the current page, which can be null after the branch above.
        for (ReviewTab page : this.tabs) {
            page.updatePage(frame.currentPage, controller);
        }
    }

    @org.jetbrains.annotations.Nullable
    protected Component getOrCreateComponent(ReviewTab pPage) {
        // A panel is built only when none is registered for this controller and the page is
        // listed; otherwise the registered one, or null, is returned.
        if (pPage.findComponent(this.controller) == null) {
            if (this.tabs.contains(pPage)) {
                switch (pPage) {
                    case ECKEN -> {
                        pPage.registerPanel(new CornerPanel(frame), controller);
                    }
                    case ID -> {
                        pPage.registerPanel(new ManualIdPanel(frame), controller);
                    }
                    case BARCODE -> {
                        pPage.registerPanel(frame.createPageView(), controller);
                    }
                    case FRAGEN -> {
                        pPage.registerPanel(new QuestionListPanel2(frame), controller);
                    }
                    case KALIBRIERUNG -> {
                        pPage.registerPanel(new CalibrationPanel(), controller);
                    }
                    case INVALID_ECKEN_ID -> {
                        pPage.registerPanel(new InvalidIdCornerPanel(frame), controller);
                    }
                    default -> {}
                };
            }
        }
        return pPage.findComponent(this.controller);
    }


    protected QuestionListPanel2 getQuestionTab() {
        // Throws IllegalStateException when FRAGEN has no component, for instance when it was
        // never added.
        Component fragenComp = getOrCreateComponent(ReviewTab.FRAGEN);
        if (fragenComp != null)
            return (QuestionListPanel2) ReviewTab.FRAGEN.findPanel(this.controller);
        else
            throw new IllegalStateException("Es gibt keinen Fragen Tab!");
    }

    protected CornerPanel getCornerTab() {
        Component questionPanel = getOrCreateComponent(ReviewTab.ECKEN);
        if (questionPanel != null)
            return (CornerPanel) ReviewTab.ECKEN.findPanel(this.controller);
        else
            throw new IllegalStateException("Es gibt keinen Fragen Tab!");
    }


    /**
     * Puts newPage into oldPage's slot. When oldPage is absent, newPage is appended instead.
     * Nothing happens if oldPage is absent and newPage is already present.
     */
    protected void replacePage(ReviewTab oldPage, ReviewTab newPage) {
        if (this.tabs.contains(oldPage) || !this.tabs.contains(newPage)) {
            if (!this.tabs.contains(oldPage)) {
                addPage(newPage);
                return;
            }
            // A present newPage is removed first so it is not shown twice; oldPage's index is
            // looked up afterwards because removal shifts later tabs: [A, B, C] with C replaced by
            // A becomes [B, A].
            if (this.tabs.contains(newPage)) {
                Component panelOfTab = getOrCreateComponent(newPage);
                remove(panelOfTab);
                this.tabs.remove(newPage);
            }
            int idx = this.tabs.indexOf(oldPage);
            this.tabs.set(idx, newPage);
            setComponentAt(idx, getOrCreateComponent(newPage));
            setTitleAt(idx, newPage.getTitle());

        }
    }

    protected void addTabWithState(String tabName, Component pPanel, ZoomState targetState) {
        // The tab is not added to tabs, so page-based methods do not see it; a repeated title
        // overwrites its stored state.
        addTab(tabName, pPanel);
        this.tabStates.put(tabName, targetState);
    }

    protected void setPageEnabled(ReviewTab pPage, boolean pEnabled) {
        int tabIdx = this.tabs.indexOf(pPage);
        // Pages not in the list, or whose list index is past the pane's tab count, are ignored.
        if (tabIdx >= 0 && tabIdx < getTabCount()) {
            getOrCreateComponent(pPage).setEnabled(pEnabled);
            setEnabledAt(tabIdx, pEnabled);
        }
    }

}
