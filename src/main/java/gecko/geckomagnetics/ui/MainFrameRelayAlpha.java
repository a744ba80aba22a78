package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's alphaActionPerformed handler.
 */
class MainFrameRelayAlpha implements ActionListener {
    final MainFrame frame;

    MainFrameRelayAlpha(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.alphaActionPerformed(event);
    }
}
