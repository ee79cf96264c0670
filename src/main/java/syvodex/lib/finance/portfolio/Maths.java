package syvodex.lib.finance.portfolio;

/**
* Classic mathematical formulas.
*/
public class Maths {

	// sqrt(a*a + b*b) computed without intermediate overflow or underflow
	public static double hypot(double a, double b) {
		double result = 0.0;
		if (Math.abs(a)>Math.abs(b)) {
			result = b/a;
			result = Math.abs(a)*Math.sqrt(1.0+result*result);
		} else {
			if (b != 0.0) {
				result = a/b;
				result = Math.abs(b)*Math.sqrt(1.0+result*result);
			} else {
				result = 0.0;
			}
		}
		return result;
	}
}
