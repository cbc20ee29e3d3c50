/*
 * Sends every added value to two running averages and reads each one back with a fallback of 0.0.
 */
package app.tree;

class DualAccumulator {
	
	RunningAverage first = new RunningAverage();
	RunningAverage second = new RunningAverage();
		
	private DualAccumulator() {
	}

	DualAccumulator(ObjectAccessToken token) {
		this();
	}

	void add(double d) {
		first.add(d);
		second.add(d);
	}
	
	double getFirst() {
		return first.averageOr(0.0);
	}

	double getSecond() {
		return second.averageOr(0.0);
	}


}
