package app.tree;

import java.util.Objects;

// These tuples are used as keys to hashed collections, so we implement hashCode and equals.
// The set() method allows a single instance to be reused as a temporary lookup key;
// mutated instances are never put into a Map, only used to look up possible matches.
// The hash code is cached until the next change of the keys.
class KeyTuple6<K1, K2, K3, K4, K5, K6> {
	private K1 key1;
	private K2 key2;
	private K3 key3;
	private K4 key4;
	private K5 key5;
	private K6 key6;

	private int cachedHashCode = 0;

	public KeyTuple6() {}

	KeyTuple6(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5, K6 key6) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.key4 = key4;
		this.key5 = key5;
		this.key6 = key6;
		this.cachedHashCode = 0;
	}

	void set(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5, K6 key6) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.key4 = key4;
		this.key5 = key5;
		this.key6 = key6;
		this.cachedHashCode = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj == null)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		KeyTuple6<K1, K2, K3, K4, K5, K6> other = (KeyTuple6<K1, K2, K3, K4, K5, K6>)obj;
		if (!Objects.equals(key1, other.key1)) {
			return false;
		}
		if (!Objects.equals(key2, other.key2)) {
			return false;
		}
		if (!Objects.equals(key3, other.key3)) {
			return false;
		}
		if (!Objects.equals(key4, other.key4)) {
			return false;
		}
		if (!Objects.equals(key5, other.key5)) {
			return false;
		}
		if (!Objects.equals(key6, other.key6)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		if (cachedHashCode == 0) {
			if (key1 != null) {
				cachedHashCode = cachedHashCode ^ key1.hashCode();
			}
			if (key2 != null) {
				cachedHashCode = cachedHashCode ^ key2.hashCode();
			}
			if (key3 != null) {
				cachedHashCode = cachedHashCode ^ key3.hashCode();
			}
			if (key4 != null) {
				cachedHashCode = cachedHashCode ^ key4.hashCode();
			}
			if (key5 != null) {
				cachedHashCode = cachedHashCode ^ key5.hashCode();
			}
			if (key6 != null) {
				cachedHashCode = cachedHashCode ^ key6.hashCode();
			}
		}
		return cachedHashCode;
	}
}
