/*
 * Builds the response rate tab group with a return rate tab and a settings tab, and supplies a
 * custom tile as its button. The tile created in createButton is kept and later asked to start a
 * calculation.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.plaf.ButtonUI;

/**
 * Shows details to response rate and participation rate.
 *
 * @see ResponseRateTile
 */
public class ResponsePage extends CachedTabGroup {
    private ResponseRateTile responseView;

    @Override
    public String getShortTitle() {
        return "Rücklauf";
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType pt) {
        List<AbstractView[]> ret = new ArrayList<>();

        ret.add(new AbstractView[] {new ReturnRateView()});
        // The settings tab shares the single ReturnDisplaySetting instance and keeps this page as
        // its owner.
        ret.add(new AbstractView[] {new ResponseTab(this, ReturnDisplaySetting.getInstance())});

        return ret;
    }

    @Override
    public String getDescription() {
        return "Details zum Rücklauf und zur Teilnahme";
    }

    @Override
    public String getKey() {
        return "np_empty";
    }

    @Override
    public ImageButton createButton(ButtonUI ui) {
        responseView = new ResponseRateTile(getKey(), getShortTitle(), ui, 3);
        return responseView;
    }

    @Override
    public String getTitle() {
        return "Rücklauf";
    }

    /**
     * responseView is set only in createButton, so this needs that call to have happened first.
     */
    public ActionTask getCalculationTask() {
        return responseView.startCalculation();
    }
}
