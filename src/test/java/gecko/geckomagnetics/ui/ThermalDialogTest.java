package gecko.geckomagnetics.ui;

import gecko.geckodb.GeckoDB;
import gecko.geckomagnetics.Designs;
import gecko.geckomagnetics.Inductor;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class ThermalDialogTest {

    @Test
    void okWritesForcedConvectionAndTheFrameAppliesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MainFrame frame = new MainFrame(GeckoDB.loadDefault());
            try {
                Inductor ind = Designs.eInductor(Designs.material("POWDER-C"));
                Inductor candidate = Designs.eInductor(Designs.material("POWDER-C"));
                frame.current = ind;
                frame.candidates = new ArrayList<>(List.of(candidate));

                ThermalConditionsDialog dialog = new ThermalConditionsDialog(frame, false, frame.thermal);
                dialog.setVisible(true);
                JComboBox<?> convection = box(dialog, Inductor.Convection.class);
                JComboBox<?> flow = box(dialog, Inductor.ForcedFlow.class);
                assertEquals(Inductor.Convection.NATURAL, convection.getSelectedItem());
                assertEquals(Inductor.ForcedFlow.FRONTBACK, flow.getSelectedItem());
                assertFalse(flow.isEnabled());

                convection.setSelectedItem(Inductor.Convection.FORCED);
                assertTrue(flow.isEnabled());
                flow.setSelectedItem(Inductor.ForcedFlow.TOPBOTTOM);
                find(dialog, JTextField.class).get(0).setText("3.5");
                // the combo boxes hold arrow buttons too: press the one labelled OK
                find(dialog, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
                        .orElseThrow().doClick();

                assertFalse(dialog.isVisible());
                assertEquals(Inductor.Convection.FORCED, frame.thermal.convection);
                assertEquals(Inductor.ForcedFlow.TOPBOTTOM, frame.thermal.forcedFlow);
                assertEquals(3.5, frame.thermal.airSpeed);
                dialog.dispose();

                frame.applyThermalSettings();
                for (Inductor i : List.of(ind, candidate)) {
                    assertEquals(Inductor.Convection.FORCED, i.getConvectionType());
                    assertEquals(3.5, i.getForcedConvectionAirSpeed());
                    assertEquals(Inductor.ForcedFlow.TOPBOTTOM, i.getForcedFlowDirection());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                frame.dispose();
            }
        });
    }

    private static JComboBox<?> box(Container root, Class<?> itemType) {
        for (JComboBox<?> b : find(root, JComboBox.class))
            if (b.getItemCount() > 0 && itemType.isInstance(b.getItemAt(0)))
                return b;
        throw new AssertionError("no combo box of " + itemType.getSimpleName());
    }

    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            else if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }
}
