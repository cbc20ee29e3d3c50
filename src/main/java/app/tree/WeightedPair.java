/*
 * Holds two strings, each read as an optional weight. A leading '/' means dividing by the number
 * after it and a leading '*' means multiplying by it. A value counts as enabled only when it has
 * neither prefix.
 */
package app.tree;

class WeightedPair {

	private String  primary;
	private String secondary;
	
	private WeightedPair() {
		
	}
	
	boolean isPrimaryEnabled() {
		return isEnabled(primary);
	}

	boolean isSecondaryEnabled() {
		return isEnabled(secondary);
	}

	private boolean isEnabled(String value) {
		try {
			// A null or empty value makes charAt throw, and that case counts as not enabled.
			char c = value.charAt(0);
			return c!='/'&&c!='*';
		} catch (Exception e) {
			return false;
		}
	}

	double getPrimaryWeight() {
		return parseWeight(primary);
	}
	
	double getSecondaryWeight() {
		return parseWeight(secondary);
	}
	
	private double parseWeight(String value) {
		// Examples: "/4" gives 1 / 4 = 0.25, "*3" gives 3.0, and "/0" gives Infinity. Any other
		// text, a null or empty value, or a number that cannot be parsed gives the neutral weight
		// 1.
		try {
			char c = value.charAt(0);
			if (c=='/') return 1/Double.parseDouble(value.substring(1));
			if (c=='*') return Double.parseDouble(value.substring(1));
			return 1;
		} catch (Exception e) {
			return 1;
		}
	}

	String getPrimary() {
		return primary;
	}

	void setPrimary(String primary) {
		this.primary = primary;
	}

	String getSecondary() {
		return secondary;
	}

	void setSecondary(String secondary) {
		this.secondary = secondary;
	}

	WeightedPair(ObjectAccessToken token) {
		this();
	}
	
	
}
