/*
 * Collects Extension objects keyed by their r() key and keeps the order they arrived in, so build
 * can emit them as an ExtensionSet in the order added. The Hashtable maps each key to its current
 * extension, and the Vector records keys in arrival order. addExtension rejects duplicate keys.
 * replaceExtension swaps the value for a key that already exists without moving its position.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class ExtensionRegistry {
   /**
    * Unmodifiable set of four fixed Extension constants, built once when the class loads.
    */
   public static final Set knownExtensions;
   public Hashtable extensions = new Hashtable();
   public Vector order = new Vector();

   static {
      HashSet extensionSet = new HashSet();
      extensionSet.add(Extension.i);
      extensionSet.add(Extension.j);
      extensionSet.add(Extension.e);
      extensionSet.add(Extension.r);
      knownExtensions = Collections.unmodifiableSet(extensionSet);
   }

   public void addExtension(Extension extension) {
      if (this.hasExtension(extension.r())) {
         StringBuilder message = new StringBuilder();
         message.append("extension ");
         message.append(extension.r());
         message.append(" already added");
         throw new IllegalArgumentException(message.toString());
      } else {
         this.putExtension(extension);
      }
   }

   public ExtensionSet build() {
      Extension[] result = new Extension[this.order.size()];

      for(int index = 0; index != this.order.size(); ++index) {
         // Looks up each key in order, so a replaced extension appears where the original was
         // first added.
         result[index] = (Extension)this.extensions.get(this.order.elementAt(index));
      }

      return new ExtensionSet(result);
   }

   public Extension getExtension(ExtensionKey key) {
      return (Extension)this.extensions.get(key);
   }

   public boolean hasExtension(ExtensionKey key) {
      return this.extensions.containsKey(key);
   }

   public boolean isEmpty() {
      return this.order.isEmpty();
   }

   /**
    * Records the key in order and then the mapping; addExtension checks for a duplicate before
    * calling this.
    */
   public final void putExtension(Extension extension) {
      this.order.addElement(extension.r());
      this.extensions.put(extension.r(), extension);
   }

   public void replaceExtension(Extension extension) {
      if (this.hasExtension(extension.r())) {
         this.extensions.put(extension.r(), extension);
      } else {
         StringBuilder message = new StringBuilder();
         message.append("extension ");
         message.append(extension.r());
         message.append(" not present");
         throw new IllegalArgumentException(message.toString());
      }
   }

   public void setExtension(ExtensionKey key, boolean critical, Element value) {
      // Wraps value in an ElementWrapper and throws IllegalArgumentException if the key was never
      // added.
      this.replaceExtension(new Extension(key, critical, new ElementWrapper(value)));
   }
}
