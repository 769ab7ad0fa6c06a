package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that holds an internal map.
 */
public class MapHolder {
	public final Map map;
	{
		// Created once per instance, before any constructor body runs.
		map = new HashMap();
	}
}
