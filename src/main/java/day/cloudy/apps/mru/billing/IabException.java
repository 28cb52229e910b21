package day.cloudy.apps.mru.billing;

/**
 * Thrown when a billing query cannot be made.
 */
public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
