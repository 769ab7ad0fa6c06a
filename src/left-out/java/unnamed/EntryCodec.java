/*
 * Abstract operations a subclass supplies for map entries and their containers: turning keys and
 * values into Slots, merging a value through a NodeWriter, writing entries, records and streams,
 * hashing an entry, testing and reading extension fields by number, and releasing a value.
 */
package unnamed;

import java.util.Map;

public abstract class EntryCodec {
   public abstract Object mergeValue(Object target, NodeWriter writer, Object value, sy registry, Slot slot, Object extra, ProgressTracker tracker);

   public abstract Slot encodeKey(Object source);

   public abstract Slot encodeValue(Object source);

   public abstract void writeEntry(EntryWriter writer, Map.Entry entry);

   public abstract void writeRecord(NodeWriter writer, Object container, sy registry, Slot slot);

   public abstract int hashEntry(Map.Entry entry);

   public abstract boolean isSerializable(ExtensionDescriptor descriptor);

   public abstract Object readField(sy registry, ExtensionDescriptor descriptor, int number);

   public abstract void writeStream(Recorder recorder, Object container, sy registry, Slot slot);

   public abstract void releaseValue(Object value);
}
