package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's echoActionPerformed handler.
 */
class MainFrameRelayEcho implements ActionListener {
    final MainFrame frame;

    MainFrameRelayEcho(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.echoActionPerformed(event);
    }
}
