/*
 * Wraps a checked crypto or encoding failure in an unchecked exception and keeps it as the cause.
 */
package fr.dalrano.pressiptc;

/**
 * Crypto exception class
 */
public class CryptoException extends RuntimeException {
    public CryptoException(Throwable e) {
        super(e);
    }
}
