package app.tree;

/** An address of a host, whose segments give its retry, rate, cache, path, schedule, header and sign-in rules. */
class HostAddress extends FileAddress {
    HostAddress(String prefix, String text) {
        super(prefix, text);
    }

    static HostAddress create(String prefix, String text) {
        return new HostAddress(prefix, text);
    }

    RetryPolicy getRetryPolicy() {
        // Each getter hands its own parser to find, always with 0, so every rule is read the same
        // way.
        return find(RetryPolicy::parse, 0);
    }

    RateLimit getRateLimit() {
        return find(RateLimit::parse, 0);
    }

    CacheRule getCacheRule() {
        return find(CacheRule::parse, 0);
    }

    AuthRule getAuthRule() {
        return find(AuthRule::parse, 0);
    }
}
