package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's charlieActionPerformed handler.
 */
class MainFrameRelayCharlie implements ActionListener {
    final MainFrame frame;

    MainFrameRelayCharlie(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.charlieActionPerformed(event);
    }
}
