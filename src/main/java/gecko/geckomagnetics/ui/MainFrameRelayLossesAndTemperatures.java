package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's lossesAndTemperaturesActionPerformed handler.
 */
class MainFrameRelayLossesAndTemperatures implements ActionListener {
    /**
     * Held for the listener's lifetime; a null frame only fails later, when actionPerformed
     * dereferences it.
     */
    final MainFrame frame;

    MainFrameRelayLossesAndTemperatures(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.lossesAndTemperaturesActionPerformed(event);
    }
}
