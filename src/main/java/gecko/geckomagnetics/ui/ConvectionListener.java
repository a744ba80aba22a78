/*
 * Passes each action event from the convection combo box to the dialog's onConvectionChanged,
 * which enables or disables the forced-air inputs to match.
 */
package gecko.geckomagnetics.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConvectionListener implements ActionListener {
    final ThermalConditionsDialog dialog;

    ConvectionListener(ThermalConditionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onConvectionChanged(event);
    }
}
