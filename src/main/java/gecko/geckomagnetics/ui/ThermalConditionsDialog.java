/*
 * A Swing dialog for choosing the convection type, forced-air flow direction, air speed and core
 * orientation, written into a caller-supplied ThermalSettings object. The constructor builds and
 * lays out the widgets, fills each combo box with the values of its Inductor enum, and disables
 * the forced-air inputs. Three small listener classes forward widget events to the package-private
 * handlers at the end. Changing convection only toggles which inputs are enabled. The settings
 * object is changed only when OK is pressed and the speed text parses, after which the dialog
 * hides.
 */
package gecko.geckomagnetics.ui;

import gecko.geckomagnetics.Inductor;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class ThermalConditionsDialog extends JDialog {

    /**
     * Owned by the caller. It is written only by onOkClicked, so closing the dialog any other way
     * leaves it untouched.
     */
    private ThermalSettings settings;
    private JButton okButton;
    /**
     * Raw combo boxes hold enum constants directly, which is what lets the handlers cast
     * getSelectedItem() straight back to the Inductor enum types.
     */
    private JComboBox forcedFlowBox;
    private JComboBox convectionBox;
    private JComboBox orientationBox;
    private JLabel convectionLabel;
    private JLabel airFlowLabel;
    private JLabel airSpeedLabel;
    private JLabel unitsLabel;
    private JLabel orientationLabel;
    private JTextField airSpeedField;


    public ThermalConditionsDialog(java.awt.Frame parent, boolean modal, ThermalSettings thermalSettings) {
        super(parent, modal);
        this.setIconImage(new javax.swing.ImageIcon(getClass().getResource("/gecko/geckodb/images/gecko.gif")).getImage());
        // Listeners are attached inside initComponents, so any selection event fired while the
        // boxes are filled below reaches the handlers. Of those handlers, only onOkClicked touches
        // settings.
        initComponents();
        settings = thermalSettings;

        for(Inductor.Convection type : Inductor.Convection.values())
            convectionBox.addItem(type);
        convectionBox.setSelectedIndex(0);

        for(Inductor.ForcedFlow type : Inductor.ForcedFlow.values())
            forcedFlowBox.addItem(type);
        // FRONTBACK is preselected even though the box starts disabled, so OK still stores a flow
        // direction when convection is natural.
        forcedFlowBox.setSelectedItem(Inductor.ForcedFlow.FRONTBACK);
        forcedFlowBox.setEnabled(false);

        // Starts disabled with the text "10" from initComponents. Like forcedFlowBox, it is
        // re-enabled only when FORCED convection is chosen.
        airSpeedField.setEnabled(false);

        for(Inductor.Orientation type : Inductor.Orientation.values())
            orientationBox.addItem(type);
        orientationBox.setSelectedIndex(0);

    }

    /**
     * Creates every widget, wires the OK button and two combo boxes to their forwarding listeners,
     * lays them out with GroupLayout and packs. It must run before the constructor fills the combo
     * boxes, which are null until here.
     */
    private void initComponents() {

        convectionBox = new javax.swing.JComboBox();
        convectionLabel = new javax.swing.JLabel();
        forcedFlowBox = new javax.swing.JComboBox();
        airFlowLabel = new javax.swing.JLabel();
        airSpeedLabel = new javax.swing.JLabel();
        airSpeedField = new javax.swing.JTextField();
        unitsLabel = new javax.swing.JLabel();
        orientationBox = new javax.swing.JComboBox();
        orientationLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without calling onOkClicked, so the
        // settings keep their previous values.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Thermal Conditions");

        convectionBox.addActionListener(new ConvectionListener(this));

        convectionLabel.setText("Convection Type:");

        airFlowLabel.setText("Air Flow Direction:");

        airSpeedLabel.setText("Air Flow Speed:");

        airSpeedField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // The default speed is 10 m/s, matching unitsLabel. The text is only parsed when OK is
        // pressed.
        airSpeedField.setText("10");

        unitsLabel.setText("m/s");

        orientationBox.addActionListener(new OrientationListener(this));

        orientationLabel.setText("Core Orientation:");

        okButton.setText("OK");
        okButton.addActionListener(new OkListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the labels form one column and, after a 40 px gap, the inputs form a
        // second column with the units label to its right. The OK button sits alone, indented 106
        // px and fixed at 73 px wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(convectionLabel)
                            .addComponent(airFlowLabel)
                            .addComponent(airSpeedLabel)
                            .addComponent(orientationLabel))
                        .addGap(40, 40, 40)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(convectionBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(forcedFlowBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(airSpeedField)
                            .addComponent(orientationBox, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(unitsLabel))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(106, 106, 106)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, each label shares a baseline with its control, separated by 18 px and 31 px
        // gaps. A stretchable gap of at least 18 px above OK absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(convectionBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(convectionLabel))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(forcedFlowBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(airFlowLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(airSpeedLabel)
                    .addComponent(airSpeedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(unitsLabel))
                .addGap(31, 31, 31)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(orientationBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(orientationLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(okButton)
                .addContainerGap())
        );
        pack();
    }

    /**
     * Empty, so changing the orientation has no immediate effect.
     */
    final void onOrientationChanged(java.awt.event.ActionEvent evt) {

    }

    final void onOkClicked(java.awt.event.ActionEvent evt) {

        // Non-numeric text throws NumberFormatException here, before any field is written, and
        // the dialog stays open.
        double airSpeed = Double.parseDouble(airSpeedField.getText());
        // These fields are written even if the forced-flow inputs are disabled, so the boxes'
        // current values (FRONTBACK and 10 by default) are stored under natural convection too.
        settings.forcedFlow = (Inductor.ForcedFlow) forcedFlowBox.getSelectedItem();
        settings.orientation = (Inductor.Orientation) orientationBox.getSelectedItem();
        settings.convection = (Inductor.Convection) convectionBox.getSelectedItem();
        settings.airSpeed = airSpeed;

        // Hides rather than disposes, so the same instance can be shown again with its earlier
        // selections. For a modal dialog, this returns control to the code that showed it.
        setVisible(false);
    }

    /**
     * Only FORCED and NATURAL are handled. Any other selection, including null from an empty box,
     * leaves both inputs as they were.
     */
    final void onConvectionChanged(java.awt.event.ActionEvent evt) {
        Inductor.Convection type = (Inductor.Convection) convectionBox.getSelectedItem();

        if(type == Inductor.Convection.FORCED) {
            forcedFlowBox.setEnabled(true);
            airSpeedField.setEnabled(true);
        }
        else if(type == Inductor.Convection.NATURAL) {
            forcedFlowBox.setEnabled(false);
            airSpeedField.setEnabled(false);
        }
    }
}
