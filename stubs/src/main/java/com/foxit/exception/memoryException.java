// Stand-in for the Foxit PDF SDK's com.foxit.exception.memoryException: thrown when the
// library runs out of memory while reading the document.
package com.foxit.exception;

public class memoryException extends Exception {
    public memoryException(String message) {
        super(message);
    }
}
