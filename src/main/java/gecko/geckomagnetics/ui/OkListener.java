/*
 * Relays the OK button's action event to the dialog's onOkClicked, which parses the speed, stores
 * the settings and hides the dialog.
 */
package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {
    final ThermalConditionsDialog dialog;

    OkListener(ThermalConditionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onOkClicked(event);
    }
}
