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
        return find(RetryPolicy::parse, 0);
    }

    RateLimit getRateLimit() {
        return find(RateLimit::parse, 0);
    }

    CacheRule getCacheRule() {
        return find(CacheRule::parse, 0);
    }

    PathPattern getPathPattern() {
        return find(PathPattern::parse, 0);
    }

    PathPattern getIncludePattern() {
        return find(PathPattern::parse, 1);
    }

    PathPattern getExcludePattern() {
        return find(PathPattern::parse, 2);
    }

    Schedule getSchedule() {
        return find(Schedule::parse, 0);
    }

    HeaderSet getHeaderSet() {
        return find(HeaderSet::parse, 0);
    }

    AuthRule getAuthRule() {
        return find(AuthRule::parse, 0);
    }
}
