/*
 * Passes each orientation combo box event to the dialog's onOrientationChanged, whose body is
 * empty, so the orientation choice is read only when OK is pressed.
 */
package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrientationListener implements ActionListener {
    final ThermalConditionsDialog dialog;

    OrientationListener(ThermalConditionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onOrientationChanged(event);
    }
}
