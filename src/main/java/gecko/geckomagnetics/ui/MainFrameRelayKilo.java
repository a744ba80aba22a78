package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's kiloActionPerformed handler.
 */
class MainFrameRelayKilo implements ActionListener {
    final MainFrame frame;

    MainFrameRelayKilo(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.kiloActionPerformed(event);
    }
}
