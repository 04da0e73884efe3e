package com.tds.common.reactor.exceptions;

/** Stand-in for the maker's common library's failure of a reactive flow (not in the tree). */
public class FlowException extends RuntimeException {
    public FlowException(String message, Throwable cause) {
        super(message, cause);
    }
}
