package pkg1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtility {
	/**
	 * sortByValue : returns a new map with the same entries in ascending order of value.
	 * The result is a LinkedHashMap, so it iterates in that order.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		// The sort is stable, so entries with equal values keep the input map's iteration order. A
		// null value throws when compared.
		Collections.sort(entries, Map.Entry.<K, V>comparingByValue());

		Map<K, V> sorted = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries)
			sorted.put(entry.getKey(), entry.getValue());
		return sorted;
	}
}
