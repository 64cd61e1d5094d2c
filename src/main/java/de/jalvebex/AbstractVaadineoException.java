/*
 * Base checked exception carrying its own message, an error identifier and an HTTP status, which
 * subclasses supply through the protected constructors; the nested holders offer identifier
 * strings to pass as errorId.
 */
package de.jalvebex;

import org.springframework.http.HttpStatus;

public abstract class AbstractVaadineoException extends Exception {

    public static final class ErrorCodesNeo4j {
        public static final String ERROR_CODE_NEO4J_WRONG_RESPONSE = "NEO4J.wrongResponse";
        public static final String ERROR_CODE_NEO4J_WRONG_REQUEST = "NEO4J.wrongRequest";
        private ErrorCodesNeo4j() {
            // empty
        }
    }


    public static final class ErrorCodesInternal {
        public static final String ERROR_CODE_STORAGE_ERROR = "internalStorageError";

        public static final String ERROR_CODE_JWT_DECODER_ERROR = "jwtDecoderError";

        public static final String ERROR_CODE_NAME_REPLACEMENT_ERROR = "nameReplacementError";
        private ErrorCodesInternal() {
            // empty
        }
    }

    protected final String errorId;
    protected final String message;

    protected final HttpStatus httpStatus;


    protected AbstractVaadineoException(String message, String errorId, HttpStatus httpStatus) {
        super();
        this.errorId = errorId;
        this.message = message;
        this.httpStatus = httpStatus;
    }

    protected AbstractVaadineoException(String message, String errorId, HttpStatus httpStatus, Throwable cause) {
        // Only the cause goes to Throwable; the detail message Throwable derives from the cause is
        // hidden, because getMessage below returns the field set next.
        super(cause);
        this.errorId = errorId;
        this.message = message;
        this.httpStatus = httpStatus;
    }


    public String getErrorId() {
        return errorId;
    }

    /**
     * Overrides Throwable, so toString and logged stack traces show the message given to the
     * constructor, which may be null.
     */
    @Override
    public String getMessage() {
        return message;
    }


    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
