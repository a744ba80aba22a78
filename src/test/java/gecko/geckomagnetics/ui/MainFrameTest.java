package gecko.geckomagnetics.ui;

import gecko.geckodb.GeckoDB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.*;

class MainFrameTest {

    /** The README's waveform example. */
    private static final String EXAMPLE = "# t[s]     I[A]    V[V]\n"
            + "0          4.0     30\n"
            + "5e-6       6.0     30\n"
            + "9.99e-6    7.996   30\n"
            + "10e-6      8.0    -30\n"
            + "20e-6      4.0    -30\n";
    private static final String DOUBLED = "0 8.0 60\n5e-6 12.0 60\n9.99e-6 15.992 60\n10e-6 16.0 -60\n20e-6 8.0 -60\n";

    @TempDir
    Path dir;
    private MainFrame frame;

    @BeforeEach
    void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new MainFrame(GeckoDB.loadDefault());
            frame.background = false;
            frame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** Runs r on the event thread, as a button press does, and returns the new output text. */
    private String press(Runnable r) throws Exception {
        int start = frame.output.getText().length();
        SwingUtilities.invokeAndWait(r);
        return frame.output.getText().substring(start);
    }

    private File file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void newECoreThenWaveformsThenLossesRiseWithCurrent() throws Exception {
        String made = press(() -> frame.newECoreInductorActionPerformed(null));
        assertTrue(made.contains("E-Inductor:") && made.contains("L =") && made.contains("N = 20"), made);

        File once = file("once.txt", EXAMPLE);
        press(() -> frame.loadWaveforms(once));
        String losses = press(() -> frame.lossesAndTemperaturesActionPerformed(null));
        assertTrue(losses.contains("TOTAL") && losses.contains("Winding temperature"), losses);
        double lossesOnce = frame.current.getTotalLosses(), coreOnce = frame.current.getCoreLosses();
        assertTrue(coreOnce > 0 && lossesOnce > coreOnce);

        File twice = file("twice.txt", DOUBLED);
        press(() -> frame.loadWaveforms(twice));
        press(() -> frame.lossesAndTemperaturesActionPerformed(null));
        assertTrue(frame.current.getTotalLosses() > lossesOnce);
        assertTrue(frame.current.getCoreLosses() > coreOnce);
    }

    @Test
    void badNumberIsShownAsAnError() throws Exception {
        frame.eHeightField.setText("abc");
        String out = press(() -> frame.newECoreInductorActionPerformed(null));
        assertTrue(out.contains("Error") && out.contains("abc"), out);
        assertNull(frame.current);
    }

    @Test
    void toroidAndChokeShowTheirInductances() throws Exception {
        String toroid = press(() -> frame.newToroidInductorActionPerformed(null));
        assertTrue(toroid.contains("Toroid-Inductor:") && toroid.contains("L ="), toroid);
        String choke = press(() -> frame.newCMChokeActionPerformed(null));
        assertTrue(choke.contains("Toroid CM 3ph-Inductor:") && choke.contains("Ls ="), choke);
    }

    @Test
    void saveGmdWritesTheTurns() throws Exception {
        frame.turnsField.setText("17");
        press(() -> frame.newECoreInductorActionPerformed(null));
        File gmd = dir.resolve("inductor.gmd").toFile();
        press(() -> frame.saveGMD(gmd));
        assertEquals("17", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gmd)
                .getElementsByTagName("turns").item(0).getTextContent().trim());
    }
}
