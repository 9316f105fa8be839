package dalvitia.mathtools;

/**
 * rectangular rule to integrate a function f on the closed interval [a,b]. The
 * number of subintervals ni is customizable. However function f is supposed
 * continuous and as regular as possible.
 */

public final class RectangleRule extends IntegrationRule {
	public double integrate(IyFx f, double a, double b, int ni) {

		if (b - a <= 0) {
			throw new IllegalArgumentException("b-a must be a positive number !!");
		}
		if (ni <= 0) {
			throw new IllegalArgumentException("ni must be a positive integer !!");
		}

		double sum = 0;
		double x;
		double dx = (b - a) / ni;
		x = a;

		// Left endpoints only; f(b) is never evaluated. For f(x) = x on [0, 1] with ni = 2: (0 +
		// 0.5)*0.5 = 0.25.
		for (int i = 0; i < ni; i++) {
			sum += f.val(x) * dx;
			x += dx;
		}

		return sum;
	}
}
