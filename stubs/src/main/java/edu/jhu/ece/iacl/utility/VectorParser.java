// Stand-in for the vector parser of the pipeline host's older root (edu.jhu.ece.iacl.utility): only the member the project calls.
package edu.jhu.ece.iacl.utility;

import java.util.ArrayList;
import java.util.List;

public class VectorParser {

	/**
	 * The integers of a vector such as "[1 2 3]" or "1;2;3": the text between '[' and ']' when
	 * present, else the whole text, split on anything that is neither a digit nor a minus sign.
	 */
	public static int[] parseInt(String s) {
		int open = s.indexOf('['), close = s.indexOf(']');
		if (open >= 0) s = s.substring(open + 1, close > open ? close : s.length());
		List<Integer> values = new ArrayList<Integer>();
		for (String t : s.split("[^0-9-]+"))
			if (t.length() > 0) values.add(Integer.parseInt(t));
		return ArrayUtil.arrayFromIntegerList(values);
	}
}
