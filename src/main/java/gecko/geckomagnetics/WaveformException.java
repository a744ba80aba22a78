/*
 * A checked exception that carries a message together with the Waveform it concerns.
 */
package gecko.geckomagnetics;

public class WaveformException extends Exception {
    final Waveform waveform;

    public WaveformException(Waveform _waveform, String _message) {
        super(_message);
        waveform = _waveform;
    }
}
