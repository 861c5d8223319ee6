package app.device;

/**
 * Marks the recorder a saved track hands itself back to; it declares no methods.
 */
public interface ImageCallback {
}
