/*
 * Counts how often each integer key occurs, then splits the keys, in ascending order, into buckets
 * of about equal total count. Call add for every value, then partition, then bucketOf.
 */
package ir.co.telravan.simorq.nlp.utils;

import java.util.Map;
import java.util.TreeMap;

public class FrequencyBuckets {
	private int[]			boundaries;
	private Map<Integer, Integer>	map;

	private int				total		= 0;

	private int				bucketCount	= 0;

	public FrequencyBuckets() {
		this.map = new TreeMap<Integer, Integer>();
	}

	public void partition(int preferredPartitionCount) {
		this.boundaries = computeBoundaries(total, preferredPartitionCount);
	}

	public void add(int key) {
		Integer count = map.get(key);
		if (count == null)
			map.put(key, 1);
		else
			map.put(key, count + 1);

		total++;
	}

	/**
	 * With keys 1, 2 and 3 each added twice and 3 preferred buckets, count is 2, so b is [0,1,2,3]
	 * and bucketCount is 4; key 0 is skipped here but still counts in total.
	 */
	private int[] computeBoundaries(int totalCount, int preferredPartitionCount) {
		int[] b = new int[preferredPartitionCount + 1];

		int count = (int) Math.ceil((float) totalCount / preferredPartitionCount);
		int c = 0;
		int j = 1;

		for (Map.Entry<Integer, Integer> e : this.map.entrySet()) {
			if (e.getKey() == 0)
				continue;

			c += e.getValue();
			if (c >= count) {
				b[j++] = e.getKey();
				c = 0;
			}
		}

		bucketCount = j;

		return b;
	}

	/**
	 * In the example, bucketOf(2) returns 2, and bucketOf(5) returns 4.
	 */
	public int bucketOf(int freq) {
		for (int k = 0; k < bucketCount; k++)
			if (freq <= boundaries[k])
				return k;

		return bucketCount;
	}

	public int getBucketCount() {
		return bucketCount;
	}
}
