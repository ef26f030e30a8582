/*
 * Number-spinner ChangeListener that converts the new value and the step to thousandths, accepts
 * the value when it is a whole multiple of the step, and otherwise puts back the last accepted
 * value. One instance may serve several spinners, which then share lastValue.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Resets the spinner to its last valid value when a new value is not a multiple of the step size. */
public class StepSnapListener implements ChangeListener {

  private static final Logger LOGGER = Logger.getLogger(StepSnapListener.class.getName());
  /**
   * Last accepted value, starting at the constructor argument.
   */
  double lastValue;

  public StepSnapListener(double thisValue) {
    lastValue = thisValue;
  }

  @Override
  public void stateChanged(ChangeEvent e) {

    JSpinner spinner = (JSpinner) e.getSource();
    SpinnerModel model = spinner.getModel();
    Number value = (Number) spinner.getValue();
    // For example, 2.5 with step 0.5 gives 2500 % 500 == 0 and is kept, while 2.3 gives 300 and is
    // reverted; a step of 0 makes the modulo throw ArithmeticException.
    int time = ExamCourse.doubleToThousandths(value.doubleValue());
    int stepSize = ExamCourse.doubleToThousandths(((SpinnerNumberModel) model).getStepSize().doubleValue());
    if (time % stepSize != 0) {
      // setValue fires this listener again, this time with the stored value.
      spinner.setValue(lastValue);
    } else {
      lastValue = ExamCourse.thousandthsToDouble(time);
    }

  }
}
