package app.tree;

/** A secure address, whose segments give its filter, compression, redirect, time-out, page, path, schedule, header and limit rules. */
class SecureAddress extends FileAddress {
    SecureAddress(String prefix, String text) {
        super(prefix, text);
    }

    static SecureAddress create(String prefix, String text) {
        return new SecureAddress(prefix, text);
    }

    Filter getFilter() {
        // Every getter passes its own parser to find with the same start 0; only the parser
        // differs.
        return find(Filter::parse, 0);
    }

    Compression getCompression() {
        return find(Compression::parse, 0);
    }

    Redirect getRedirect() {
        return find(Redirect::parse, 0);
    }

    Timeout getTimeout() {
        return find(Timeout::parse, 0);
    }

    ErrorPage getErrorPage() {
        return find(ErrorPage::parse, 0);
    }

    Limit getLimit() {
        return find(Limit::parse, 0);
    }
}
