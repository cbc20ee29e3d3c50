/*
 * Wraps another JDBC Driver and forwards each Driver method to it unchanged, returning its results
 * and passing on its exceptions. delegateClassName reports which driver is wrapped.
 */
package app.tree;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DelegatingDriver implements Driver {

	/**
	 * Set only by the constructor and never checked for null, so a null delegate fails on the
	 * first forwarded call.
	 */
	private Driver delegate;

	DelegatingDriver(Driver delegating) {
		delegate = delegating;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return delegate.acceptsURL(url);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return delegate.connect(url, info);
	}

	@Override
	public int getMajorVersion() {
		return delegate.getMajorVersion();
	}

	@Override
	public int getMinorVersion() {
		return delegate.getMinorVersion();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return delegate.getPropertyInfo(url, info);
	}

	@Override
	public boolean jdbcCompliant() {
		return delegate.jdbcCompliant();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return delegate.getParentLogger();
	}

	String delegateClassName() {
		// getCanonicalName returns null for anonymous or local classes, so this result can be
		// null.
		return delegate.getClass().getCanonicalName();
	}
}
