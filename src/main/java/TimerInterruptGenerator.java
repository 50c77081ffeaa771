import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/*
* class TimerInterruptGenerator - movie clock of a MultiChannel_Movie_Canvas.
*
* While started, it calls the canvas's timer_interrupt() once every delay (in ms, set with
* setDelay), on the Swing event thread, since timer_interrupt repaints.
*/
public class TimerInterruptGenerator extends Timer {

    public TimerInterruptGenerator(final MultiChannel_Movie_Canvas canvas) {
        super(0, null);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canvas.timer_interrupt();
            }
        });
    }

}
