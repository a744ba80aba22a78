/*
 * Builds an inductor from the core, winding and operating inputs, then runs design jobs on it, and
 * each job prints its result or error to one shared text area. The handlers share state on the
 * frame: the current inductor, the ranked litz candidates, the thermal and loss settings, and the
 * loaded waveforms. makeCurrent copies the stored settings and any fitting waveforms onto each new
 * inductor, and changed settings are pushed to the current inductor and every candidate. Long jobs
 * go through runJob, which sets busy while a worker thread runs. Every button handler first asks
 * idle(), so only one background job runs at a time. Results from a worker reach the text area
 * through print and onUi.
 */
package gecko.geckomagnetics.ui;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreLossType;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.ECore;
import gecko.geckomagnetics.ECoreOneGap;
import gecko.geckomagnetics.ECoreThreeGaps;
import gecko.geckomagnetics.EInductor;
import gecko.geckomagnetics.EInductorDM;
import gecko.geckomagnetics.Inductor;
import gecko.geckomagnetics.InvalidCoreException;
import gecko.geckomagnetics.InvalidInductorException;
import gecko.geckomagnetics.ToroidCore;
import gecko.geckomagnetics.ToroidInductor;
import gecko.geckomagnetics.ToroidInductor3phCM;
import gecko.geckomagnetics.ToroidInductorDM;
import gecko.geckomagnetics.Waveform;
import gecko.geckomagnetics.WaveformException;
import gecko.geckomagnetics.WindingType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The main window: the design inputs, one button per job and a text area where every job writes
 * its result or its error. The jobs only read the inputs and call the inductor classes.
 */
public class MainFrame extends JFrame {

    /** Material and wire database. */
    final GeckoDB db;
    /** Conductor material of every winding: copper. */
    final ConductorMaterial copper = new ConductorMaterial("Copper", 5.8e7, 0.00393, 390);
    /** The inductor the jobs work on, null until one is made. */
    Inductor current;
    /** Litz candidates from the database, ranked by "Rank candidates". */
    List<Inductor> candidates = new ArrayList<>();
    /** Cooling conditions applied to every inductor. */
    final ThermalSettings thermal = new ThermalSettings();
    /** Loss options applied to every inductor; the loss map first, as the database ferrites carry one. */
    CoreLossType coreLossType = CoreLossType.LOSS_MAP;
    /**
     * The three switches are passed together to setIgnoredEffects in applyLosses.
     */
    boolean ignoreSkin, ignoreProximity, ignoreLeakage;
    /**
     * The sides ticked as not exposed in the loss dialog. Confirming the dialog replaces this with
     * a new set, so an unticked side leaves the set.
     */
    EnumSet<Inductor.Sides> closedSides = EnumSet.noneOf(Inductor.Sides.class);
    /**
     * Infinity stands for a blank Rth field. When it is finite, applyLosses sets it on each closed
     * side.
     */
    double closedSideRth = Double.POSITIVE_INFINITY;
    /** Loaded waveforms: current and voltage, or the choke's DM current, CM current, CM voltage. */
    Waveform currentWave, voltageWave;
    /**
     * Set only from a 4-column file; applyWaveforms tests cmCurrentWave alone, since all three are
     * always assigned together.
     */
    Waveform dmCurrentWave, cmCurrentWave, cmVoltageWave;
    /** Long jobs run on a worker thread with a progress window; false runs them in the caller. */
    boolean background = true;
    /**
     * Written by the worker thread in runJob's finally block and read on the event thread in
     * idle(); volatile makes the worker's reset visible to the next click.
     */
    private volatile boolean busy;

    /** Results and error messages. */
    final JTextArea output = new JTextArea(30, 60);

    /**
     * Index 0 builds an ECoreOneGap; any other index builds an ECoreThreeGaps.
     */
    final JComboBox<String> coreShapeBox = new JComboBox<>(new String[]{"one gap", "three gaps"});
    /**
     * Every millimetre field is read through mm(), which returns metres.
     */
    final JTextField eHeightField, eWidthField, eLengthField, eInnerWidthField, eMidLegField, eGapField,
            eWindowHeightField, bobbinHeightField, bobbinWidthField;
    /**
     * toroidBobbinWidthField also serves as the bobbin gap of the CM choke. phaseAngleField is
     * read only for the choke and its litz candidates. A blank leakageField lets the choke compute
     * its own leakage.
     */
    final JTextField toroidOuterField, toroidInnerField, toroidHeightField, toroidBobbinHeightField,
            toroidBobbinWidthField, phaseAngleField, leakageField;
    /**
     * Filled once from the database records at construction. With no records the selection is
     * null, and selectedMaterial rejects that.
     */
    final JComboBox<GeneralDBRecord> materialBox;
    /**
     * Only two winding types are offered; LITZROUND also reads the litz isolation ratio field.
     */
    final JComboBox<WindingType> windingTypeBox =
            new JComboBox<>(new WindingType[]{WindingType.SOLIDROUND, WindingType.LITZROUND});
    /**
     * The isolation value is in millimetres, while the fill factor and isolation ratio are plain
     * numbers.
     */
    final JTextField isolationField, isolationRatioField, fillFactorField, turnsField;
    final JCheckBox dmBox = new JCheckBox("DM choke");
    /**
     * The ambient temperature serves as the core temperature when a core is built and as the
     * surrounding temperature for thermal losses. The output power is used only when ranking. The
     * harmonics count must be a whole number.
     */
    final JTextField ambientField, fixedTemperatureField, outputPowerField, harmonicsField, maxCurrentField;
    /**
     * The index order matters to wave(): 0 means general, 1 to 3 mean a sinusoidal base, 2 adds
     * the HF ripple flag and 3 adds the rectified flag.
     */
    final JComboBox<String> waveShapeBox = new JComboBox<>(new String[]{
        "general", "sinusoidal", "sinusoidal with HF ripple", "rectified sinusoidal"});

    /** A job run by runJob; it reports its progress in percent. */
    interface Job {
        /**
         * progress takes a percentage; when the job runs in the caller, the callback ignores it.
         */
        void run(IntConsumer progress) throws Exception;
    }

    /**
     * Each text field takes its label as its component name, and number() and integer() quote that
     * name in their error messages.
     */
    MainFrame(GeckoDB db) {
        this.db = db;
        setTitle("GeckoMAGNETICS");
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // Two columns, so every row() call adds a label and its component. heading() adds an empty
        // label to keep that pairing.
        JPanel inputs = new JPanel(new GridLayout(0, 2, 6, 3));
        inputs.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        heading(inputs, "E-core");
        row(inputs, "Air gaps:", coreShapeBox);
        eHeightField = field(inputs, "Height h (mm):", "21");
        eWidthField = field(inputs, "Width w (mm):", "42");
        eLengthField = field(inputs, "Length l (mm):", "15");
        eInnerWidthField = field(inputs, "Inner width wi (mm):", "29.5");
        eMidLegField = field(inputs, "Mid-leg width wm (mm):", "12");
        eGapField = field(inputs, "Air gap (mm):", "1");
        eWindowHeightField = field(inputs, "Window height hw (mm):", "14.8");
        bobbinHeightField = field(inputs, "Bobbin height (mm):", "27");
        bobbinWidthField = field(inputs, "Bobbin width (mm):", "1");
        heading(inputs, "Toroid");
        toroidOuterField = field(inputs, "Outer diameter (mm):", "40");
        toroidInnerField = field(inputs, "Inner diameter (mm):", "24");
        toroidHeightField = field(inputs, "Height (mm):", "15");
        toroidBobbinHeightField = field(inputs, "Bobbin height (mm):", "16");
        toroidBobbinWidthField = field(inputs, "Bobbin width / gap (mm):", "0.5");
        phaseAngleField = field(inputs, "CM phase angle (deg):", "90");
        leakageField = field(inputs, "CM leakage per N\u00B2 (H):", "");
        heading(inputs, "Material and winding");
        // The material list is read from the database here only and is not refreshed later.
        materialBox = new JComboBox<>(db.getCoreMaterialRecords().toArray(new GeneralDBRecord[0]));
        row(inputs, "Core material:", materialBox);
        row(inputs, "Winding:", windingTypeBox);
        isolationField = field(inputs, "Isolation (mm):", "0.05");
        isolationRatioField = field(inputs, "Litz isolation ratio:", "0.1");
        fillFactorField = field(inputs, "Fill factor:", "0.4");
        turnsField = field(inputs, "Number of turns:", "20");
        // The empty label keeps the check box in the component column of the two-column grid.
        row(inputs, "", dmBox);
        heading(inputs, "Operation");
        ambientField = field(inputs, "Ambient temperature (\u00B0C):", "25");
        fixedTemperatureField = field(inputs, "Fixed temperature (\u00B0C):", "80");
        outputPowerField = field(inputs, "Output power (W):", "1000");
        harmonicsField = field(inputs, "Harmonics:", "40");
        maxCurrentField = field(inputs, "Max. current for L(I) (A):", "10");
        row(inputs, "Waveform shape:", waveShapeBox);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        buttons.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // Each button gets a relay object built with this frame as its argument.
        button(buttons, "New E-core inductor", new MainFrameRelayNewECoreInductor(this));
        button(buttons, "New toroid inductor", new MainFrameRelayNewToroidInductor(this));
        button(buttons, "New three-phase CM choke", new MainFrameRelayNewCMChoke(this));
        button(buttons, "Load waveforms\u2026", new MainFrameRelayLoadWaveforms(this));
        button(buttons, "Thermal conditions\u2026", new MainFrameRelayThermalConditions(this));
        button(buttons, "Loss options\u2026", new MainFrameRelayLossOptions(this));
        button(buttons, "Inductance vs current", new MainFrameRelayInductanceVsCurrent(this));
        button(buttons, "Losses and temperatures", new MainFrameRelayLossesAndTemperatures(this));
        button(buttons, "Losses at fixed temperature", new MainFrameRelayFixedTemperatureLosses(this));
        button(buttons, "Litz candidates from database", new MainFrameRelayLitzCandidates(this));
        button(buttons, "Rank candidates", new MainFrameRelayRankCandidates(this));
        button(buttons, "Save as GMD\u2026", new MainFrameRelaySaveGMD(this));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);

        output.setEditable(false);
        // A monospaced font keeps the columns of printed tables such as the L(I) characteristic
        // aligned.
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        getContentPane().add(new JScrollPane(inputs), BorderLayout.WEST);
        getContentPane().add(new JScrollPane(output), BorderLayout.CENTER);
        getContentPane().add(east, BorderLayout.EAST);
        pack();
    }

    public static void main(String[] args) {
        // The frame and the database load are both done on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = new MainFrame(GeckoDB.loadDefault());
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    /** New E-core inductor (EInductor, or EInductorDM when DM is ticked). */
    void newECoreInductorActionPerformed(ActionEvent evt) {
        // Returns at once while a background job is running, after printing a notice.
        if (!idle()) return;
        print("== New E-core inductor ==");
        try {
            // All fields are parsed before anything is built, and any parse or construction error
            // goes to report with current left as it was.
            CoreMaterial material = selectedMaterial();
            double temperature = number(ambientField);
            double h = mm(eHeightField), w = mm(eWidthField), l = mm(eLengthField), wi = mm(eInnerWidthField);
            double wm = mm(eMidLegField), gap = mm(eGapField), hw = mm(eWindowHeightField);
            WindingType type = (WindingType) windingTypeBox.getSelectedItem();
            double iso = mm(isolationField), fill = number(fillFactorField);
            double hb = mm(bobbinHeightField), wb = mm(bobbinWidthField);
            int n = turns();
            // ambient is handed to the core as its temperature.
            ECore core = coreShapeBox.getSelectedIndex() == 0
                    ? new ECoreOneGap(h, w, l, wi, wm, gap, hw, material, temperature)
                    : new ECoreThreeGaps(h, w, l, wi, wm, gap, hw, material, temperature);
            EInductor ind;
            // Litz constructors take the extra isolation ratio argument, while solid round ones do
            // not.
            if (type == WindingType.LITZROUND) {
                double ratio = number(isolationRatioField);
                ind = dmBox.isSelected() ? new EInductorDM(core, type, iso, ratio, fill, hb, wb, n, copper)
                        : new EInductor(core, type, iso, ratio, fill, hb, wb, n, copper);
            } else {
                ind = dmBox.isSelected() ? new EInductorDM(core, type, iso, fill, hb, wb, n, copper)
                        : new EInductor(core, type, iso, fill, hb, wb, n, copper);
            }
            // The info is printed before makeCurrent, so a constructor failure never replaces the
            // current inductor.
            print(ind.getInductanceInfo());
            print(ind.getNumberOfTurnsInfo());
            makeCurrent(ind);
        } catch (Exception e) {
            report(e);
        }
    }

    /** New toroid inductor (ToroidInductor, or ToroidInductorDM when DM is ticked). */
    void newToroidInductorActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== New toroid inductor ==");
        try {
            // Uses the toroid fields and the ambient temperature; see buildToroidCore.
            ToroidCore core = buildToroidCore();
            WindingType type = (WindingType) windingTypeBox.getSelectedItem();
            double iso = mm(isolationField), fill = number(fillFactorField);
            // The toroid bobbin fields are used here, not the E-core ones.
            double hb = mm(toroidBobbinHeightField), wb = mm(toroidBobbinWidthField);
            int n = turns();
            ToroidInductor ind;
            if (type == WindingType.LITZROUND) {
                double ratio = number(isolationRatioField);
                ind = dmBox.isSelected() ? new ToroidInductorDM(core, type, iso, ratio, fill, hb, wb, n, copper)
                        : new ToroidInductor(core, type, iso, ratio, fill, hb, wb, n, copper);
            } else {
                ind = dmBox.isSelected() ? new ToroidInductorDM(core, type, iso, fill, hb, wb, n, copper)
                        : new ToroidInductor(core, type, iso, fill, hb, wb, n, copper);
            }
            print(ind.getInductanceInfo());
            print(ind.getNumberOfTurnsInfo());
            makeCurrent(ind);
        } catch (Exception e) {
            report(e);
        }
    }

    /** New three-phase CM choke; a blank leakage field lets the choke compute its leakage. */
    void newCMChokeActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== New three-phase CM choke ==");
        try {
            ToroidCore core = buildToroidCore();
            WindingType type = (WindingType) windingTypeBox.getSelectedItem();
            double iso = mm(isolationField), fill = number(fillFactorField);
            // The toroid bobbin width field is read as the gap between bobbins for the choke.
            double hb = mm(toroidBobbinHeightField), bobbinGap = mm(toroidBobbinWidthField);
            double phase = number(phaseAngleField);
            int n = turns();
            // A blank field selects the constructors without a leakage argument, and the 0 is then
            // never passed.
            boolean leakageGiven = !leakageField.getText().trim().isEmpty();
            double leakage = leakageGiven ? number(leakageField) : 0;
            ToroidInductor3phCM ind;
            if (type == WindingType.LITZROUND) {
                double ratio = number(isolationRatioField);
                ind = leakageGiven
                        ? new ToroidInductor3phCM(core, type, iso, ratio, fill, hb, bobbinGap, n, phase, leakage,
                                copper)
                        : new ToroidInductor3phCM(core, type, iso, ratio, fill, hb, bobbinGap, n, phase, copper);
            } else {
                ind = leakageGiven
                        ? new ToroidInductor3phCM(core, type, iso, fill, hb, bobbinGap, n, phase, leakage, copper)
                        : new ToroidInductor3phCM(core, type, iso, fill, hb, bobbinGap, n, phase, copper);
            }
            print(ind.getInductanceInfo());
            print(ind.getNumberOfTurnsInfo());
            makeCurrent(ind);
        } catch (Exception e) {
            report(e);
        }
    }

    /** Load waveforms: a file chooser, then loadWaveforms. */
    void loadWaveformsActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        try {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                loadWaveforms(chooser.getSelectedFile());
        } catch (Exception e) {
            report(e);
        }
    }

    /**
     * Reads one period of waveforms (see the README) and applies them to the current inductor.
     */
    void loadWaveforms(File f) {
        // No idle() check happens here, so only the button handler guards against a running job.
        print("== Load waveforms: " + f.getName() + " ==");
        try {
            // readRows guarantees at least two rows of 3 or 4 columns each, so get(0) is safe.
            List<double[]> rows = readRows(f);
            int columns = rows.get(0).length;
            // With no current inductor this is false, and the column check below is skipped.
            boolean choke = current instanceof ToroidInductor3phCM;
            // With no inductor, either a 3- or a 4-column file is accepted and stored in its own
            // waveform set.
            if (current != null && columns != (choke ? 4 : 3))
                throw new IllegalArgumentException(choke
                        ? "The CM choke needs 4 columns: time, DM current, CM current, CM voltage."
                        : "This inductor needs 3 columns: time, current, voltage.");
            // A 3-column file replaces only the current and voltage waves, and a 4-column file
            // replaces only the three choke waves, so the other set stays loaded.
            if (columns == 3) {
                currentWave = wave("Current (I)", rows, 1);
                voltageWave = wave("Voltage (V)", rows, 2);
            } else {
                dmCurrentWave = wave("Current DM (I)", rows, 1);
                cmCurrentWave = wave("Current CM (I)", rows, 2);
                cmVoltageWave = wave("Voltage CM (V)", rows, 3);
            }
            print(rows.size() + " samples of " + columns + " columns read.");
            if (current == null) {
                print("No inductor yet: the waveforms are applied to the next new inductor.");
                return;
            }
            // If harmonics() fails to parse here, the new waves stay stored but are not applied to
            // the inductor.
            applyWaveforms(current, harmonics());
            Waveform i = choke ? dmCurrentWave : currentWave;
            // The base frequency is 1 over the period; for example, a period of 20e-6 s gives
            // 50000 Hz, which format prints as 5.000e+04.
            print("Base frequency:      " + format(1 / i.getPeriod()) + " Hz");
            // The DC value is entry [2][0] of a one-harmonic Fourier result.
            print("DC current:          " + format(i.doFourier(1)[2][0]) + " A");
            if (choke)
                print("DC current (CM):     " + format(cmCurrentWave.doFourier(1)[2][0]) + " A");
            // This waveform was computed in applyWaveforms by calculateFluxDensityWaveform.
            Waveform b = current.getFluxDensityWaveform();
            // The peak is the larger magnitude of maximum and minimum; for example, a maximum of
            // 0.2 and a minimum of -0.3 print 0.3.
            print("Peak flux density:   " + format(Math.max(Math.abs(b.getMax()), Math.abs(b.getMin()))) + " T");
        } catch (Exception e) {
            report(e);
        }
    }

    /** Thermal conditions: the modal dialog on the frame's settings, then applyThermalSettings. */
    void thermalConditionsActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        try {
            // The dialog is modal, so setVisible blocks until it closes. applyThermalSettings then
            // runs whether the dialog was confirmed or cancelled.
            ThermalConditionsDialog dialog = new ThermalConditionsDialog(this, true, thermal);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            dialog.dispose();
            applyThermalSettings();
        } catch (Exception e) {
            report(e);
        }
    }

    /** Applies the thermal settings to the current inductor and every candidate. */
    void applyThermalSettings() {
        print("== Thermal conditions ==");
        print("Convection " + thermal.convection + ", air flow " + thermal.forcedFlow + " at "
                + thermal.airSpeed + " m/s, orientation " + thermal.orientation);
        // Settings are kept on the frame and reach the next inductor through makeCurrent.
        if (current == null) {
            print("No inductor yet: the settings are applied to the next new inductor.");
            return;
        }
        applyThermal(current);
        for (Inductor c : candidates)
            applyThermal(c);
        print("Applied to the current inductor and " + candidates.size() + " candidates.");
    }

    /** Loss options: a small dialog, then applyLossOptions. */
    void lossOptionsActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        try {
            // Every widget starts from the frame's current options, so cancelling and reopening
            // shows the same state.
            JComboBox<CoreLossType> typeBox = new JComboBox<>(CoreLossType.values());
            typeBox.setSelectedItem(coreLossType);
            JCheckBox skinBox = new JCheckBox("Ignore skin effect", ignoreSkin);
            JCheckBox proximityBox = new JCheckBox("Ignore proximity effect", ignoreProximity);
            JCheckBox leakageBox = new JCheckBox("Ignore air gap leakage", ignoreLeakage);
            // An infinite Rth is shown as a blank field.
            JTextField rthField = new JTextField(Double.isInfinite(closedSideRth) ? "" : "" + closedSideRth);
            JPanel panel = new JPanel(new GridLayout(0, 2, 6, 3));
            row(panel, "Core losses:", typeBox);
            row(panel, "", skinBox);
            row(panel, "", proximityBox);
            row(panel, "", leakageBox);
            // EnumMap keeps the side boxes in the enum's declaration order.
            Map<Inductor.Sides, JCheckBox> sideBoxes = new EnumMap<>(Inductor.Sides.class);
            for (Inductor.Sides side : Inductor.Sides.values()) {
                JCheckBox box = new JCheckBox(side + " side not exposed", closedSides.contains(side));
                sideBoxes.put(side, box);
                row(panel, "", box);
            }
            row(panel, "Rth of those sides (\u00B0C/W, blank = none):", rthField);
            // On cancel or close, nothing on the frame changes.
            if (JOptionPane.showConfirmDialog(this, panel, "Loss options", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
                return;
            String rth = rthField.getText().trim();
            // Parsed before any other option is assigned, so a bad number is reported and leaves
            // all options as they were.
            closedSideRth = rth.isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(rth);
            coreLossType = (CoreLossType) typeBox.getSelectedItem();
            ignoreSkin = skinBox.isSelected();
            ignoreProximity = proximityBox.isSelected();
            ignoreLeakage = leakageBox.isSelected();
            closedSides = EnumSet.noneOf(Inductor.Sides.class);
            for (Map.Entry<Inductor.Sides, JCheckBox> e : sideBoxes.entrySet())
                if (e.getValue().isSelected())
                    closedSides.add(e.getKey());
            // Runs only after all fields are stored, so the inductors receive a consistent set.
            applyLossOptions();
        } catch (Exception e) {
            report(e);
        }
    }

    /** Applies the loss options to the current inductor and every candidate. */
    void applyLossOptions() {
        print("== Loss options ==");
        print("Core losses " + coreLossType + "; ignored: skin " + ignoreSkin + ", proximity " + ignoreProximity
                + ", leakage " + ignoreLeakage + "; sides not exposed " + closedSides + " (Rth " + closedSideRth + ")");
        if (current == null) {
            print("No inductor yet: the options are applied to the next new inductor.");
            return;
        }
        applyLosses(current);
        for (Inductor c : candidates)
            applyLosses(c);
        print("Applied to the current inductor and " + candidates.size()
                + " candidates (a side once closed stays closed on that inductor).");
    }

    /** Inductance vs current, computed on a worker thread. */
    void inductanceVsCurrentActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== Inductance vs current ==");
        try {
            // Parsing and the current inductor are read on the event thread before the job starts,
            // so bad input is reported without starting a worker.
            if (!hasInductor()) return;
            double maxCurrent = number(maxCurrentField);
            // A local copy pins the job to this inductor even if current changes while the job
            // runs.
            Inductor ind = current;
            runJob(progress -> {
                String characteristic = ind.calculateInductanceCurrentCharacteristic(maxCurrent);
                // The worker prints through print, which posts to the event thread.
                print("I [A]  L [H]\n" + characteristic);
            });
        } catch (Exception e) {
            report(e);
        }
    }

    /** Losses and temperatures with the thermal model. */
    void lossesAndTemperaturesActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== Losses and temperatures ==");
        try {
            // This runs on the event thread, not through runJob, so the window waits until the
            // computation finishes.
            if (!hasWaveforms()) return;
            // ambient is the surrounding temperature for the thermal model.
            current.calculateLosses(number(ambientField));
            print(current.getLossesAndVolumeInfo());
        } catch (Exception e) {
            report(e);
        }
    }

    /** Losses at the fixed temperature, without the thermal model. */
    void fixedTemperatureLossesActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== Losses at fixed temperature ==");
        try {
            if (!hasWaveforms()) return;
            double temperature = number(fixedTemperatureField);
            // The loss computation skips the thermal model and holds the whole inductor at the
            // given temperature.
            current.calculateLossesNoThermalModel(temperature);
            print(current.getLossesAndVolumeInfo());
        } catch (Exception e) {
            report(e);
        }
    }

    /** Litz candidates from the database for the current kind of inductor, on a worker thread. */
    void litzCandidatesActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== Litz candidates from database ==");
        try {
            if (!hasInductor()) return;
            // Every input is read here, on the event thread, as Swing requires, and the job works
            // only on these copies.
            Inductor base = current;
            double fill = number(fillFactorField);
            int n = turns(), harmonics = harmonics();
            double eBobbinHeight = mm(bobbinHeightField), eBobbinWidth = mm(bobbinWidthField);
            double tBobbinHeight = mm(toroidBobbinHeightField), tBobbinWidth = mm(toroidBobbinWidthField);
            double phase = number(phaseAngleField);
            runJob(progress -> {
                List<Inductor> list;
                // The choke is tested first, so it gets its own factory, which takes the phase
                // angle. Any inductor that is neither a choke nor an EInductor is treated as a
                // toroid with a ToroidCore.
                if (base instanceof ToroidInductor3phCM)
                    list = ToroidInductor3phCM.litzRoundFillFactorFactory((ToroidCore) base.getCore(), fill,
                            tBobbinHeight, tBobbinWidth, n, phase, copper, db);
                else if (base instanceof EInductor)
                    list = EInductor.litzRoundFillFactorFactory((ECore) base.getCore(), fill, eBobbinHeight,
                            eBobbinWidth, n, copper, db);
                else
                    list = ToroidInductor.litzRoundFillFactorFactory((ToroidCore) base.getCore(), fill, tBobbinHeight,
                            tBobbinWidth, n, copper, db);
                StringBuilder text = new StringBuilder();
                // Every candidate has the same kind and uses the same loaded waves, so the last
                // candidate's result stands for all of them.
                boolean waves = false;
                for (int i = 0; i < list.size(); i++) {
                    Inductor c = list.get(i);
                    // Candidates get the same thermal settings, loss options and waveforms as a
                    // new current inductor.
                    applyThermal(c);
                    applyLosses(c);
                    waves = applyWaveforms(c, harmonics);
                    text.append('#').append(i + 1).append(' ').append(c.getInductanceInfo()).append('\n')
                            .append(c.getWinding().getInformation()).append('\n');
                    // Integer percentage; for example, candidate 3 of 7 gives 100*3/7 = 42.
                    progress.accept(100 * (i + 1) / list.size());
                }
                text.append(list.size()).append(" candidates").append(waves ? " with the loaded waveforms." : "; "
                        + "no waveforms loaded yet.");
                // candidates is replaced on the event thread, where the other handlers read it.
                onUi(() -> {
                    candidates = list;
                    print(text.toString());
                });
            });
        } catch (Exception e) {
            report(e);
        }
    }

    /** Ranks the candidates by their losses with the thermal model; the best becomes current. */
    void rankCandidatesActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== Rank candidates ==");
        try {
            // Candidates exist only after the litz job; any new inductor clears them in
            // makeCurrent.
            if (candidates.isEmpty()) {
                print("No candidates yet: use \"Litz candidates from database\" first.");
                return;
            }
            double ambient = number(ambientField), power = number(outputPowerField);
            // The job works on a snapshot, so replacing candidates on the event thread does not
            // disturb the loop.
            List<Inductor> list = new ArrayList<>(candidates);
            runJob(progress -> {
                List<Inductor> ranked = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // A candidate whose loss calculation throws is dropped with a note, and the
                    // rest are still ranked.
                    try {
                        list.get(i).calculateLosses(ambient);
                        ranked.add(list.get(i));
                    } catch (Exception e) {
                        print("Candidate #" + (i + 1) + " left out: " + describe(e));
                    }
                    // Progress counts dropped candidates too, so the job reaches 100 percent.
                    progress.accept(100 * (i + 1) / list.size());
                }
                if (ranked.isEmpty()) {
                    print("No candidate could be computed.");
                    return;
                }
                // Sorted by Inductor's natural ordering, and the first element after sorting is
                // taken as the best.
                Collections.sort(ranked);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < ranked.size(); i++) {
                    Inductor c = ranked.get(i);
                    // The efficiency and power density are computed for the output power entered
                    // in the form, and the tooltip's line breaks become indented text lines.
                    text.append(i + 1).append(". efficiency ").append(format(c.getEfficiency(power)))
                            .append(", power density ").append(format(c.getPowerDensity(power))).append(" kW/L\n   ")
                            .append(c.getToolTipText(power).replace("<br>", "\n   ")).append('\n');
                }
                text.append("The best candidate is now the current inductor.");
                onUi(() -> {
                    candidates = ranked;
                    // Set directly rather than through makeCurrent, so the ranked list is kept and
                    // the settings and waveforms are not applied again.
                    current = ranked.get(0);
                    print(text.toString());
                });
            });
        } catch (Exception e) {
            report(e);
        }
    }

    /** Save as GMD: a file chooser, then saveGMD. */
    void saveGMDActionPerformed(ActionEvent evt) {
        if (!idle()) return;
        print("== Save as GMD ==");
        try {
            if (!hasInductor()) return;
            JFileChooser chooser = new JFileChooser();
            // Suggests a default name in the chooser's current directory.
            chooser.setSelectedFile(new File("inductor.gmd"));
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                saveGMD(chooser.getSelectedFile());
        } catch (Exception e) {
            report(e);
        }
    }

    /** Saves the current inductor as a GMD file. */
    void saveGMD(File f) {
        try {
            // Checked again because saveGMD can be called without going through the button
            // handler.
            if (!hasInductor()) return;
            current.saveToGMDFile(f);
            print("Saved to " + f.getPath());
        } catch (Exception e) {
            report(e);
        }
    }

    /** Makes ind the current inductor with the frame's settings and loaded waveforms. */
    private void makeCurrent(Inductor ind) {
        // Candidates belong to the previous inductor, so they are discarded.
        current = ind;
        candidates = new ArrayList<>();
        applyThermal(ind);
        applyLosses(ind);
        // Prints only when waveforms fitting this kind of inductor are loaded.
        if (applyWaveforms(ind, harmonics()))
            print("The loaded waveforms are applied.");
    }

    /**
     * Copies the frame's convection, air speed, flow direction and orientation onto ind.
     */
    private void applyThermal(Inductor ind) {
        ind.setConvection(thermal.convection, thermal.airSpeed);
        ind.setForcedFlowDirection(thermal.forcedFlow);
        ind.setOrientation(thermal.orientation);
    }

    /**
     * The Rth is set only for the sides currently closed; an infinite value marks no Rth given.
     */
    private void applyLosses(Inductor ind) {
        ind.setCoreLossCalculationType(coreLossType);
        ind.setIgnoredEffects(ignoreSkin, ignoreProximity, ignoreLeakage);
        ind.setNonExposedSides(closedSides);
        for (Inductor.Sides side : closedSides)
            ind.setNonExposedSideRth(side, closedSideRth);
    }

    /**
     * Sets the loaded waveforms that fit this kind of inductor, then runs the Fourier analysis and
     * the flux density waveform.
     *
     * @return false when no such waveforms are loaded.
     */
    private boolean applyWaveforms(Inductor ind, int harmonics) {
        // A choke needs the three choke waves, and every other inductor needs the current and
        // voltage waves. A loaded set of the wrong kind returns false.
        if (ind instanceof ToroidInductor3phCM) {
            if (cmCurrentWave == null) return false;
            ToroidInductor3phCM choke = (ToroidInductor3phCM) ind;
            // Old waveforms are cleared before the new ones are set.
            choke.clearWaveforms();
            choke.setCurrentWaveform(dmCurrentWave);
            choke.setCurrentWaveformCM(cmCurrentWave);
            choke.setVoltageWaveformCM(cmVoltageWave);
            // The harmonics count is set before the Fourier analysis that uses it.
            choke.setHarmonics(harmonics);
            choke.doFourierCurrent();
            choke.doFourierCurrentCM();
        } else {
            if (currentWave == null) return false;
            ind.clearWaveforms();
            ind.setCurrentWaveform(currentWave);
            ind.setVoltageWaveform(voltageWave);
            ind.setHarmonics(harmonics);
            ind.doFourierCurrent();
        }
        // Runs for both branches, after the Fourier analysis.
        ind.calculateFluxDensityWaveform();
        return true;
    }

    /** Reads the samples of a waveform file: same column count on every line, time rising. */
    private static List<double[]> readRows(File f) throws IOException {
        List<double[]> rows = new ArrayList<>();
        int lineNumber = 0;
        // Files.readAllLines reads the whole file as UTF-8.
        for (String line : Files.readAllLines(f.toPath())) {
            lineNumber++;
            line = line.trim();
            // Blank and # lines are skipped but still counted, so error messages give the line
            // number as it appears in the file.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // Whitespace, commas or a mix split the fields; for example, "0.0, 1.5 2" gives three
            // values.
            String[] parts = line.split("[\\s,]+");
            double[] row = new double[parts.length];
            for (int i = 0; i < parts.length; i++) {
                try {
                    row[i] = Double.parseDouble(parts[i]);
                } catch (NumberFormatException e) {
                    // The bad token and its line number are kept, and describe() later labels this
                    // error as not a number.
                    throw new NumberFormatException("line " + lineNumber + ": '" + parts[i] + "'");
                }
            }
            // Each data line must have 3 or 4 columns, the same count as the first data line.
            if (row.length < 3 || row.length > 4 || (!rows.isEmpty() && row.length != rows.get(0).length))
                throw new IllegalArgumentException("line " + lineNumber + ": expected the same 3 or 4 columns "
                        + "on every line, found " + row.length);
            // Time must strictly rise, so a repeated time stamp is rejected as well.
            if (!rows.isEmpty() && row[0] <= rows.get(rows.size() - 1)[0])
                throw new IllegalArgumentException("line " + lineNumber + ": the time must rise from line to line");
            rows.add(row);
        }
        if (rows.size() < 2)
            throw new IllegalArgumentException("The file holds fewer than 2 samples.");
        return rows;
    }

    /** Builds a waveform from one column and gives it the chosen shape. */
    private Waveform wave(String name, List<double[]> rows, int column) {
        // Column 0 is always the time axis, shared by all waves from the same file.
        double[] t = new double[rows.size()];
        double[] v = new double[rows.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = rows.get(i)[0];
            v[i] = rows.get(i)[column];
        }
        Waveform w = new Waveform(name, t, v);
        int shape = waveShapeBox.getSelectedIndex();
        // Traced from the shape box: index 0 passes (false, false, false), 1 passes (true, false,
        // false), 2 passes (true, false, true) and 3 passes (true, true, false).
        w.hasSinusoidalBase(shape > 0, shape == 3, shape == 2);
        return w;
    }

    /**
     * The ambient field gives the core's temperature, as for the E-core.
     */
    private ToroidCore buildToroidCore() throws InvalidCoreException {
        CoreMaterial material = selectedMaterial();
        return new ToroidCore(mm(toroidOuterField), mm(toroidInnerField), mm(toroidHeightField), material,
                number(ambientField));
    }

    /**
     * A new CoreMaterial is built from the selected record on each call.
     */
    private CoreMaterial selectedMaterial() {
        GeneralDBRecord record = (GeneralDBRecord) materialBox.getSelectedItem();
        if (record == null)
            throw new IllegalStateException("The database holds no core material.");
        return new CoreMaterial(record, db);
    }

    /**
     * Runs a long job: on a worker thread with a progress window, or in the caller when
     * background is false. The job writes through print and onUi.
     */
    private void runJob(Job job) {
        // In foreground mode, progress is ignored, errors are reported, and busy is never set.
        if (!background) {
            try {
                job.run(p -> { });
            } catch (Exception e) {
                report(e);
            }
            return;
        }
        // Set on the event thread before the worker starts, so a second click is refused at once.
        busy = true;
        Thread worker = new Thread(() -> {
            // The progress window runs on its own daemon thread, apart from the job.
            ProgressWindowRunner runner = new ProgressWindowRunner();
            Thread progressThread = new Thread(runner);
            progressThread.setDaemon(true);
            progressThread.start();
            try {
                job.run(runner::updateProgress);
            } catch (Throwable e) {
                report(e);
            } finally {
                // The finally block closes the window and clears busy even when the job fails.
                runner.close();
                busy = false;
            }
        });
        // A daemon worker does not keep the JVM alive after the window is closed.
        worker.setDaemon(true);
        worker.start();
    }

    private boolean idle() {
        if (busy)
            print("A job is still running; please wait for it to finish.");
        return !busy;
    }

    private boolean hasInductor() {
        if (current == null)
            print("No inductor yet: make one with a \"New ...\" button first.");
        return current != null;
    }

    /**
     * A choke counts as loaded by its CM current waveform, and every other inductor by its current
     * waveform.
     */
    private boolean hasWaveforms() {
        if (!hasInductor()) return false;
        boolean loaded = current instanceof ToroidInductor3phCM
                ? ((ToroidInductor3phCM) current).getCurrentWaveformCM() != null
                : current.getCurrentWaveform() != null;
        if (!loaded)
            print("No waveforms on this inductor yet: use \"Load waveforms\" first.");
        return loaded;
    }

    /** Appends a line to the text area, on the event thread. */
    private void print(String text) {
        onUi(() -> output.append(text + "\n"));
    }

    private void onUi(Runnable r) {
        // When background is false, the job runs in the caller, so r runs right there on the
        // calling thread.
        if (!background || SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    private void report(Throwable e) {
        print("Error: " + describe(e));
    }

    /**
     * For example, "abc" in the height field makes number() throw, and report prints: Error: not a
     * number: Height h (mm): 'abc'.
     */
    static String describe(Throwable e) {
        String kind;
        if (e instanceof InvalidCoreException) kind = "invalid core";
        else if (e instanceof InvalidInductorException) kind = "invalid inductor";
        else if (e instanceof WaveformException) kind = "waveform";
        else if (e instanceof NumberFormatException) kind = "not a number";
        else kind = e.getClass().getSimpleName();
        return kind + ": " + e.getMessage();
    }

    /**
     * Four significant digits; %g switches to exponent form from 10^4 upward, for example 50000
     * gives 5.000e+04.
     */
    private static String format(double value) {
        return String.format("%.4g", value);
    }

    private double number(JTextField field) {
        try {
            return Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(field.getName() + " '" + field.getText() + "'");
        }
    }

    /**
     * Millimetres to metres; for example, "29.5" gives 0.0295.
     */
    private double mm(JTextField field) {
        return number(field) / 1000;
    }

    private int turns() {
        return integer(turnsField);
    }

    private int harmonics() {
        return integer(harmonicsField);
    }

    /**
     * Integer.parseInt rejects decimals, so "20.0" is refused as not a whole number.
     */
    private int integer(JTextField field) {
        try {
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(field.getName() + " '" + field.getText() + "' (a whole number)");
        }
    }

    /**
     * The label becomes the field's name, which number() and integer() quote in their errors.
     */
    private static JTextField field(JPanel panel, String label, String value) {
        JTextField field = new JTextField(value, 8);
        field.setName(label);
        field.setHorizontalAlignment(JTextField.TRAILING);
        row(panel, label, field);
        return field;
    }

    private static void row(JPanel panel, String label, Component component) {
        panel.add(new JLabel(label));
        panel.add(component);
    }

    /**
     * The empty second label fills the component column, so the grid keeps its label and component
     * pairing.
     */
    private static void heading(JPanel panel, String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        panel.add(label);
        panel.add(new JLabel());
    }

    private static void button(JPanel panel, String text, ActionListener relay) {
        JButton button = new JButton(text);
        button.addActionListener(relay);
        panel.add(button);
    }
}
