package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's fixedTemperatureLossesActionPerformed handler.
 */
class MainFrameRelayFixedTemperatureLosses implements ActionListener {
    /**
     * Held for the listener's lifetime; a null frame only fails later, when actionPerformed
     * dereferences it.
     */
    final MainFrame frame;

    MainFrameRelayFixedTemperatureLosses(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.fixedTemperatureLossesActionPerformed(event);
    }
}
