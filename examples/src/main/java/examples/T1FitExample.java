package examples;

import edu.mivilin.algorithms.quantitative.T1Fitting;
import edu.mivilin.algorithms.quantitative.WildBootstrapT1;

/**
 * Example of the T1 library: fits S(t) = I0*(1+(k-1)*exp(-t/T1) - k*exp(-TR/T1)) to
 * inversion-recovery signals, then estimates the spread of the fit by wild bootstrap.
 * Usage: T1FitExample TR "t1,t2,..." "s1,s2,..." [model [bootstraps]]
 * (model "Two Parameters", the default, or "Three Parameters"; 50 bootstraps by default)
 */
public class T1FitExample {

	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("usage: T1FitExample TR times signals [model [bootstraps]]");
			System.exit(1);
		}
		double tr = Double.parseDouble(args[0]);
		double[] times = parse(args[1]), signals = parse(args[2]);
		String model = args.length > 3 ? args[3] : "Two Parameters";
		int nEst = args.length > 4 ? Integer.parseInt(args[4]) : 50;

		T1Fitting fitting = new T1Fitting();
		double[] fit = fitting.T1Fit(times, signals, tr, model);
		System.out.printf("fit (%s): I0 = %.4f  T1 = %.4f  k = %.4f  cost = %.6g%n", model, fit[0], fit[1], fit[2], fit[3]);

		double[][] boot = new WildBootstrapT1().WildBootstrapT1(fitting, times, signals, tr, model, nEst);
		String[] names = { "I0", "T1", "k", "cost" };
		System.out.println("wild bootstrap (" + nEst + " refits): mean, standard deviation");
		for (int i = 0; i < names.length; i++)
			System.out.printf("  %-4s %.4f  %.4f%n", names[i], boot[i][0], boot[i][1]);
	}

	private static double[] parse(String list) {
		String[] parts = list.split(",");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Double.parseDouble(parts[i].trim());
		return values;
	}
}
