/*
 * Holds one validation failure: a numeric code, a message and the name of the field it concerns.
 */
package uk.co.selbevel.lebistrotpierre.model;

public class ValidationError {

    public int CODE;
    public String MESSAGE;
    public String FIELD;

    public ValidationError(int code, String message, String field) {

        this.CODE       = code;
        this.MESSAGE    = message;
        this.FIELD      = field;

    }
}
