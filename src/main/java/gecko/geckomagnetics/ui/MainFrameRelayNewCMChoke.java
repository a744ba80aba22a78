package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's newCMChokeActionPerformed handler.
 */
class MainFrameRelayNewCMChoke implements ActionListener {
    /**
     * Must be non-null, because actionPerformed calls the handler on it unchecked.
     */
    final MainFrame frame;

    MainFrameRelayNewCMChoke(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.newCMChokeActionPerformed(event);
    }
}
