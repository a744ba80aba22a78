package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's indiaActionPerformed handler.
 */
class MainFrameRelayIndia implements ActionListener {
    final MainFrame frame;

    MainFrameRelayIndia(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.indiaActionPerformed(event);
    }
}
