package gecko.geckomagnetics.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Small window with a progress bar from 0 to 100 %, shown by ProgressWindowRunner while a long
 * job runs.
 */
public class ProgressWindow extends JFrame {

    private final JProgressBar progressBar;

    public ProgressWindow() {
        setTitle("Working...");
        // The title-bar close button does nothing, so the window stays until code disposes of it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Please wait..."), BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        getContentPane().add(panel);
        setSize(280, 100);
        setLocationRelativeTo(null);
    }

    /**
     * Sets the bar to the given percentage, clamped to 0..100. May be called from any thread.
     */
    public void setProgress(int percent) {
        // For example, 150 becomes 100 and -5 becomes 0.
        final int value = Math.max(0, Math.min(100, percent));
        // Swing components belong to the event thread, so calls from other threads are queued with
        // invokeLater.
        if (SwingUtilities.isEventDispatchThread())
            progressBar.setValue(value);
        else
            SwingUtilities.invokeLater(() -> progressBar.setValue(value));
    }
}
