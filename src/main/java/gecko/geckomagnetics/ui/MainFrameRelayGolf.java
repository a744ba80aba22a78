package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's golfActionPerformed handler.
 */
class MainFrameRelayGolf implements ActionListener {
    final MainFrame frame;

    MainFrameRelayGolf(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.golfActionPerformed(event);
    }
}
