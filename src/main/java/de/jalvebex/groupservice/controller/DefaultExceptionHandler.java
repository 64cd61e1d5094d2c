/*
 * Catches every VaadineoNeo4jException thrown from a controller and turns it into a response. The
 * status code comes from the exception, and the body is its message written as a pretty-printed
 * JSON string by Gson.
 */
package de.jalvebex.groupservice.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.jalvebex.lti13.exception.exception.VaadineoNeo4jException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class DefaultExceptionHandler {

    @ExceptionHandler()
    public ResponseEntity<String> handleException(VaadineoNeo4jException ex){
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Gson serialises a String as a quoted, escaped JSON literal, so the message a"b becomes
        // "a\"b" and a null message becomes null.
        return ResponseEntity.status(ex.getHttpStatus()).body(gson.toJson(ex.getMessage()));
    }
}
