package gecko.geckomagnetics;

/**
 * Raised when the dimensions of a core are not valid.
 */
public class InvalidCoreException extends Exception {

    public InvalidCoreException(String _message) {
        // The message is passed to Exception unchanged and is returned by getMessage.
        super(_message);
    }
}
