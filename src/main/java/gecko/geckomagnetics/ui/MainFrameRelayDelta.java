package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's deltaActionPerformed handler.
 */
class MainFrameRelayDelta implements ActionListener {
    final MainFrame frame;

    MainFrameRelayDelta(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.deltaActionPerformed(event);
    }
}
