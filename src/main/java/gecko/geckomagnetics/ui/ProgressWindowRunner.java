package gecko.geckomagnetics.ui;

public class ProgressWindowRunner implements Runnable {

    private ProgressWindow window;
    public boolean running = true;

    public ProgressWindowRunner() {}



    @Override
    public void run() {
        // The window is created only when run() starts, so updateProgress() and close() called
        // before then find window null.
        window = new ProgressWindow();
        window.setVisible(true);

        try {
            // Keeps this thread alive until close() clears the running flag.
            while(running)
                Thread.sleep(1);
        } catch(InterruptedException intexcept) { }
    }



    public void updateProgress(int percent) {
        window.setProgress(percent);
    }



    public void close() {
        window.setVisible(false);
        window.dispose();
        // The flag is cleared after the window is disposed, which ends the loop in run().
        running = false;
    }
}
