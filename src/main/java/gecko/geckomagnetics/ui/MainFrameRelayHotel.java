package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event unchanged to the frame's hotelActionPerformed handler.
 */
class MainFrameRelayHotel implements ActionListener {
    final MainFrame frame;

    MainFrameRelayHotel(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        frame.hotelActionPerformed(event);
    }
}
