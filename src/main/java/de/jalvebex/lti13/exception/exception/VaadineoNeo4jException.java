/*
 * Exception type that passes a message, an error code and an HTTP status unchanged to
 * AbstractVaadineoException.
 */
package de.jalvebex.lti13.exception.exception;

import de.jalvebex.AbstractVaadineoException;

import org.springframework.http.HttpStatus;

public class VaadineoNeo4jException extends AbstractVaadineoException {
    public VaadineoNeo4jException(String message, String errorCode, HttpStatus httpStatus) {
        super(message, errorCode, httpStatus);
    }
}
