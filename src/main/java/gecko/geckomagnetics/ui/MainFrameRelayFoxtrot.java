package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's foxtrotActionPerformed handler.
 */
class MainFrameRelayFoxtrot implements ActionListener {
    final MainFrame frame;

    MainFrameRelayFoxtrot(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.foxtrotActionPerformed(event);
    }
}
