package gecko.geckomagnetics;

/**
 * Raised when an inductor cannot be built from the given core, winding or design data.
 */
public class InvalidInductorException extends Exception {

    public InvalidInductorException(String _message) {
        // The message is passed to Exception unchanged and is returned by getMessage.
        super(_message);
    }
}
