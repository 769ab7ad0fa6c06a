package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Operations for managing and merging {@link ProtoMap} instances.
 */
public class MapMergeOps
		implements MapFieldOps {
	/**
	 * Returns 0 for an empty map; defaultEntry is checked before the emptiness test.
	 */
	public static int computeSerializedSize(int number, Object map, Object defaultEntry) {
		ProtoMap protoMap = (ProtoMap) map;
		Assertions.check(defaultEntry);
		if (protoMap.isEmpty()) {
			return 0;
		}
		Iterator iterator = protoMap.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			entry.getKey();
			entry.getValue();
			throw null;
		}
		return 0;
	}

	/**
	 * Merges the second map into the first, copying the first if it is not mutable.
	 *
	 * @param fm The map to merge into.
	 * @param pm The map whose entries are added.
	 *
	 * @return The map holding the entries of both maps.
	 */
	public static ProtoMap mergeMaps(Object fm, Object pm) {
		ProtoMap target = (ProtoMap) fm;
		ProtoMap source = (ProtoMap) pm;
		// An empty source returns target unchanged, even when target is immutable.
		if (!source.isEmpty()) {
			// An immutable target is never changed in place; the merge goes into a mutable copy,
			// so callers must use the returned map.
			if (!target.isMutable()) {
				target = target.mutableCopy();
			}
			target.mergeFrom(source);
		}
		return target;
	}

	@Override
	public Object merge(Object fm, Object pm) {
		return mergeMaps(fm, pm);
	}

	@Override
	public Object toImmutable(Object map) {
		((ProtoMap) map).makeImmutable();
		return map;
	}

	@Override
	public MapEntryInfo.Metadata metadata(Object defaultEntry) {
		Assertions.check(defaultEntry);
		throw null;
	}

	@Override
	public Map asMutableMap(Object map) {
		return (ProtoMap) map;
	}

	@Override
	public Object newMap(Object defaultEntry) {
		// The mutable map is obtained by copying the empty map rather than using it directly.
		return ProtoMap.empty().mutableCopy();
	}

	@Override
	public int serializedSize(int number, Object map, Object defaultEntry) {
		return computeSerializedSize(number, map, defaultEntry);
	}

	@Override
	public boolean isImmutable(Object map) {
		return !((ProtoMap) map).isMutable();
	}

	@Override
	public Map asMap(Object map) {
		return (ProtoMap) map;
	}
}
