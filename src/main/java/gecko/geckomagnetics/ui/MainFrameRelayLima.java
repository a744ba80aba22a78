package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's limaActionPerformed handler.
 */
class MainFrameRelayLima implements ActionListener {
    final MainFrame frame;

    MainFrameRelayLima(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.limaActionPerformed(event);
    }
}
