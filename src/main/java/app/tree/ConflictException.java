package app.tree;

/** A value that breaks the order of a module's columns: a lower column holds more than a higher one. */
public class ConflictException extends Exception {
    public ConflictException(Quantity lower, Quantity higher) {
        // The message is the two quantities' text joined by " > ", such as "5 > 3".
        super(lower + " > " + higher);
    }
}
