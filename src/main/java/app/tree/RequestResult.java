package app.tree;

/** What a profile answers to a Request. */
public class RequestResult {
}
