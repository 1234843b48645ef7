/*
 * Tallies integer values and reports their mean, population standard deviation and a count for
 * each integer between the smallest and largest value seen. add updates the sorted count map, the
 * running min and max, and the sum and count that mean reads. stdev and toString walk every
 * integer in [min, max], treating values never seen as zero.
 */
package simulation;

import java.util.Map;
import java.util.TreeMap;

public class Histogram {

	Map<Integer,Integer> counts = new TreeMap<Integer,Integer>();
	int min = Integer.MAX_VALUE;
	int max = Integer.MIN_VALUE;
	double total = 0;
	int totalCount = 0;


	void add(int value) {
		if (value < min) {
			min = value;
		}
		if (value > max) {
			max = value;
		}

		Integer count = counts.get(value);
		if (count==null) { 
			counts.put(value,1);
		}
		else {
			counts.put(value,count+1);
		}

		total += value;
		totalCount++;
	}

	/**
	 * On an empty histogram this is 0/0, which gives NaN.
	 */
	double mean() {
		return total/totalCount;
	}

	public double stdev() {
		double mean = mean();
		double sumSquared = 0;
		// The cost grows with max-min, not with the number of distinct values.
		for (int i=min;i<=max;i++) {
			Integer count = counts.get(i);
			if (count==null) { 
				count = 0;
			}
			sumSquared += count * (i - mean) * (i - mean);
		}
		// Divides by n rather than n-1.
		return Math.sqrt(sumSquared / totalCount);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i=min;i<=max;i++) {
			Integer count = counts.get(i);
			if (count == null) {
				count = 0;
			}
			builder.append(i+"\t"+count+"\n");
		}
		return builder.toString();
	}
}
