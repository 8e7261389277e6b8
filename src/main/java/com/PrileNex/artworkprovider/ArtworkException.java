/*
 * Unchecked exception that carries only a detail message, with no cause.
 */
package com.PrileNex.artworkprovider;

public class ArtworkException extends RuntimeException {

    public ArtworkException(String detailMessage) {
        super(detailMessage);
    }

}
