package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's newECoreInductorActionPerformed handler.
 */
class MainFrameRelayNewECoreInductor implements ActionListener {
    /**
     * Must be non-null: actionPerformed calls the handler on it without a check.
     */
    final MainFrame frame;

    MainFrameRelayNewECoreInductor(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.newECoreInductorActionPerformed(event);
    }
}
