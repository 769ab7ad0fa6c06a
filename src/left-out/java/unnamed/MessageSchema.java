/*
 * Implements the MessageCodec operations for messages held as unknown fields plus an optional
 * extension set: merging, equality, hashing, sizing, writing and parsing. hasExtensions is fixed
 * in the constructor and gates extension work in merge, equality, hash and size. Parsing goes
 * parseInto, then parseFieldsInto, which repeatedly calls parseMessageField with one shared
 * builder and extension set and stores the builder back on the message when done.
 * parseMessageField handles plain fields and grouped items whose type id and payload may arrive in
 * either order.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class MessageSchema implements MessageCodec {
   public final NodeReference defaultInstance;
   public final ProgressTracker unknownFieldSchema;
   public final boolean hasExtensions;
   public final EntryCodec extensionSchema;

   public MessageSchema(ProgressTracker unknownFieldSchema, EntryCodec extensionSchema, NodeReference defaultInstance) {
      this.unknownFieldSchema = unknownFieldSchema;
      // hasExtensions is computed once from the default instance, and when it is false, merge,
      // equality, hashing and size skip the extension set.
      this.hasExtensions = extensionSchema.isSerializable(defaultInstance);
      this.extensionSchema = extensionSchema;
      this.defaultInstance = defaultInstance;
   }

   private int getUnknownFieldsSerializedSize(ProgressTracker schema, Object message) {
      Object fields = schema.fieldsOf(message);
      return schema.sizeOf(fields);
   }

   private void parseFieldsInto(ProgressTracker schema, EntryCodec extensions, Object message, NodeWriter reader, EmptyMarker registry) throws IOException {
      // The unknown-field builder and the mutable extension set are fetched once and shared by
      // every parseMessageField call for this message.
      Object builder = schema.builderOf(message);
      Slot fieldSet = extensions.mutableExtensions(message);

      try {
         // Parsing stops when the reader reports field number Integer.MAX_VALUE or when a field
         // handler returns false.
         while (reader.fieldNumber() != Integer.MAX_VALUE) {
            if (!this.parseMessageField(reader, registry, extensions, fieldSet, schema, builder)) {
               break;
            }
         }
      } finally {
         // The builder is stored back even when parsing throws, so fields read before the failure
         // stay on the message.
         schema.setBuilder(message, builder);
      }
   }

   public static MessageSchema create(ProgressTracker unknownFieldSchema, EntryCodec extensionSchema, NodeReference defaultInstance) {
      return new MessageSchema(unknownFieldSchema, extensionSchema, defaultInstance);
   }

   @Override
   public void mergeFrom(Object message, Object other) {
      // Unknown fields from other are merged into message first, and extensions follow only when
      // hasExtensions is true.
      SchemaUtils.mergeUnknownFields(this.unknownFieldSchema, message, other);
      if (this.hasExtensions) {
         SchemaUtils.mergeExtensions(this.extensionSchema, message, other);
      }

   }

   @Override
   public void makeImmutable(Object message) {
      this.unknownFieldSchema.makeImmutable(message);
      // Both the unknown fields and the extension data are handled here, regardless of
      // hasExtensions.
      this.extensionSchema.releaseValue(message);
   }

   @Override
   public final boolean isInitialized(Object message) {
      // Initialization depends only on the extension set; unknown fields are not checked.
      return this.extensionSchema.encodeKey(message).isInitialized();
   }

   @Override
   public void parseInto(Object message, NodeWriter reader, EmptyMarker registry) throws IOException {
      this.parseFieldsInto(this.unknownFieldSchema, this.extensionSchema, message, reader, registry);
   }

   @Override
   public void mergeFromBytes(Object message, byte[] data, int offset, int limit, BufferDecoder.State state) {
      MessageLite lite = (MessageLite)message;
      if (lite.unknownFields == UnknownFields.defaultInstance()) {
         lite.unknownFields = UnknownFields.newInstance();
      }

      NoOps.consume(message);
      throw null;
   }

   @Override
   public boolean messagesEqual(Object message, Object other) {
      // Unknown fields are compared first, and extension sets only matter when hasExtensions is
      // true.
      if (!this.unknownFieldSchema.fieldsOf(message).equals(this.unknownFieldSchema.fieldsOf(other))) {
         return false;
      } else if (this.hasExtensions) {
         return this.extensionSchema.encodeKey(message).equals(this.extensionSchema.encodeKey(other));
      } else {
         return true;
      }
   }

   @Override
   public void writeTo(Object message, FieldWriter writer) {
      Iterator iterator = this.extensionSchema.encodeKey(message).entries();
      if (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         NoOps.consume(entry.getKey());
         throw null;
      } else {
         // With no extension entries, only the unknown fields are written.
         this.writeUnknownFields(this.unknownFieldSchema, message, writer);
      }
   }

   @Override
   public int getSerializedSize(Object message) {
      int size = this.getUnknownFieldsSerializedSize(this.unknownFieldSchema, message);
      if (this.hasExtensions) {
         // The total is the unknown-field size plus, with extensions, the extension set's size.
         size += this.extensionSchema.encodeKey(message).serializedSize();
      }

      return size;
   }

   @Override
   public Object newInstance() {
      NodeReference instance = this.defaultInstance;
      // A MessageLite default instance yields a fresh mutable instance; any other default instance
      // goes through its builder with buildPartial.
      return instance instanceof MessageLite ? ((MessageLite)instance).newMutableInstance() : instance.newBuilder().buildPartial();
   }

   @Override
   public int messageHashCode(Object message) {
      int hash = this.unknownFieldSchema.fieldsOf(message).hashCode();
      if (this.hasExtensions) {
         // Example: an unknown-field hash of 7 and an extension hash of 3 give 7 * 53 + 3 = 374.
         // Without extensions the result is just 7.
         int scaled = hash * 53;
         hash = this.extensionSchema.encodeKey(message).hashCode();
         hash = scaled + hash;
      }

      return hash;
   }

   // Reads one field; message-set items carry a type id and a length-delimited payload
   public final boolean parseMessageField(NodeWriter reader, EmptyMarker registry, EntryCodec extensions, Slot fieldSet, ProgressTracker schema, Object builder) throws IOException {
      // Tags other than ITEM_TAG are ordinary fields. With wire type 2, the field number selects a
      // registered extension, which is read into fieldSet, or else the field falls back to the
      // unknown-field builder. Other wire types are skipped.
      int tag = reader.tag();
      if (tag != WireTags.ITEM_TAG) {
         if (WireTags.wireTypeOf(tag) == 2) {
            Object extension = extensions.readField(registry, this.defaultInstance, WireTags.fieldNumberOf(tag));
            if (extension != null) {
               extensions.writeRecord(reader, extension, registry, fieldSet);
               return true;
            } else {
               return schema.mergeField(builder, reader);
            }
         } else {
            return reader.skipField();
         }
      } else {
         // typeId stays 0 and extension stays null until a TYPE_ID_TAG field is seen.
         Object extension = null;
         int typeId = 0;
         Recorder payload = null;

         while (reader.fieldNumber() != Integer.MAX_VALUE) {
            tag = reader.tag();
            if (tag == WireTags.TYPE_ID_TAG) {
               typeId = reader.readUInt32();
               extension = extensions.readField(registry, this.defaultInstance, typeId);
            } else if (tag == WireTags.MESSAGE_TAG) {
               if (extension != null) {
                  extensions.writeRecord(reader, extension, registry, fieldSet);
               } else {
                  payload = reader.readBytes();
               }
            } else if (!reader.skipField()) {
               break;
            }
         }

         // The item must finish with ITEM_END_TAG; any other tag here is reported as an invalid
         // end tag.
         if (reader.tag() != WireTags.ITEM_END_TAG) {
            throw ParseErrors.invalidEndTag();
         } else {
            // A buffered payload goes to the extension found later by type id, or else is kept as
            // a length-delimited unknown field under typeId.
            if (payload != null) {
               if (extension != null) {
                  extensions.writeStream(payload, extension, registry, fieldSet);
               } else {
                  schema.addLengthDelimited(builder, typeId, payload);
               }
            }

            return true;
         }
      }
   }

   public final void writeUnknownFields(ProgressTracker schema, Object message, FieldWriter writer) {
      Object fields = schema.fieldsOf(message);
      schema.writeFields(fields, writer);
   }
}
