package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's bravoActionPerformed handler.
 */
class MainFrameRelayBravo implements ActionListener {
    final MainFrame frame;

    MainFrameRelayBravo(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.bravoActionPerformed(event);
    }
}
