package gecko.geckomagnetics.ui;

public class ProgressWindowRunner implements Runnable {

    private final ProgressWindow window;
    public volatile boolean running = true;

    public ProgressWindowRunner() {
        // The window exists from the start, so updateProgress() and close() may come before run().
        window = new ProgressWindow();
    }



    @Override
    public void run() {
        window.setVisible(true);

        try {
            // Keeps this thread alive until close() clears the running flag.
            while(running)
                Thread.sleep(1);
        } catch(InterruptedException intexcept) { }
        // Disposed here, after the window was shown, even when close() came first.
        window.setVisible(false);
        window.dispose();
    }



    public void updateProgress(int percent) {
        window.setProgress(percent);
    }



    public void close() {
        // Ends the loop in run(), which then hides and disposes the window.
        running = false;
    }
}
