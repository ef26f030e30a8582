/*
 * Gives the lecturer of each course a new code, picked through a combo box: the course's Kvv id, a
 * random number or a random word. For the random kinds, the codes of all project persons are
 * gathered first, and draws repeat until the result is not among them. The lecturer and the course
 * are both saved.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class MassChangeParticipantAlias implements MassChangeOperation<Course> {

    private static final Logger LOGGER = Logger.getLogger(MassChangeParticipantAlias.class.getName());
    /**
     * These display texts are both the combo entries and the values applyTo compares the selection
     * against, using collated equality.
     */
    public static final String RANDOM_WORD_OPTION = Messages.getString("participantaliastype.random.word");
    public static final String ID_NUMBER_OPTION = Messages.getString("participantaliastype.id.number");
    public static final String RANDOM_NUMBER_OPTION = Messages.getString("participantaliastype.random.number");
    private AutoSizeComboBox aliasSelector;

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        if (aliasSelector == null) {
            aliasSelector = ComponentFactory.createActionBox(changeListener);
            aliasSelector.addItem(RANDOM_WORD_OPTION);
            aliasSelector.addItem(ID_NUMBER_OPTION);
            aliasSelector.addItem(RANDOM_NUMBER_OPTION);
            aliasSelector.setSelectedItem(RANDOM_WORD_OPTION);
        }
        return aliasSelector;
    }

    @Override
    public void applyTo(Course c) {
        String item = (String) aliasSelector.getSelectedItem();
        if (item == null) {
            // A null selection aborts before any change.
            throw new IllegalStateException("Must specify a source");
        }
        Initializer.requireDistributionTypeAny(new SurveyType2[]{SurveyType2.KLAUS});
        Vector<Object> others = new Vector<Object>();
        for (Person p : Application.getProject().getPersons()) {
            others.add(p.getCode());
        }
        Person person = c.getLecturer();
        if (Messages.equalsCollated(item, ID_NUMBER_OPTION)) {
            // The id is copied without checking it against the other codes.
            person.setCode(c.getKvvId());
        } else if (Messages.equalsCollated(item, RANDOM_NUMBER_OPTION)) {
            // With more than 89999 codes in use, the draw is shifted by 100000; for example, a
            // draw of 12345 becomes 112345.
            int offset = 0;
            if (others.size() > 89999) {
                offset = 100000;
            }
            Integer number;
            do {
                number = offset + RandomUtil.randomBetween(10000, 99999);
            } while (others.contains(String.valueOf(number)));

            others.add(number);
            person.setCode(String.valueOf(number));
        } else if (Messages.equalsCollated(RANDOM_WORD_OPTION, item)) {
            String word;
            // Draws repeat until the word is not an existing code.
            do {
                word = RandomUtil.randomWord(8);
            } while (others.contains(word));
            person.setCode(word);
            others.add(word);
        }
        // The alias is the lecturer person's code; the person is no child of the course.
        person.save();
        c.save();
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getProgressTitle() {
        return Messages.getString("masschangeklauskennung.ti.progress");
    }

    @Override
    public String getProgressMessage() {
        return Messages.getString("masschangeklauskennung.message.progress");
    }

    @Override
    public String getLabelText() {
        return Messages.getString("masschangeklauskennung.labeltext");
    }

    @Override
    public void reset() {
        // aliasSelector is made in createComponent, so reset must come after it.
        aliasSelector.setSelectedItem(RANDOM_WORD_OPTION);
    }

    @Override
    public String getSelectionError(List<Course> list) {
        return null;
    }

    @Override
    public boolean isApplicable(List<Course> list) {
        return true;
    }

    @Override
    public CC getLayoutConstraints() {
        return null;
    }
}
