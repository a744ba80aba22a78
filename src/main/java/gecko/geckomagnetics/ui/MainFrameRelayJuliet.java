package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's julietActionPerformed handler.
 */
class MainFrameRelayJuliet implements ActionListener {
    final MainFrame frame;

    MainFrameRelayJuliet(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.julietActionPerformed(event);
    }
}
