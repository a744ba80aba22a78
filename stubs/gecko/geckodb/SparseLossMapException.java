/*
 * Small stand-in for the material and wire database (gecko.geckodb), which is outside code not
 * available here. It holds only what this project calls.
 */
package gecko.geckodb;

/**
 * Thrown when a loss map part holds data, but not enough near the request to fit Steinmetz
 * parameters.
 */
public class SparseLossMapException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SparseLossMapException(String message)
    {
        super(message);
    }
}
