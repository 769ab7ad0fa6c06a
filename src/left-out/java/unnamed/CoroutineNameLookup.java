/*
 * Reads the JVM module name of a continuation's class through reflection. loadMethods resolves
 * Class.getModule, Module.getDescriptor and ModuleDescriptor.name, then stores them in the static
 * cachedMethods that all callers share. getModuleName reuses that cache and walks from class to
 * module to descriptor to name, returning null wherever a step yields nothing. A failed lookup is
 * cached as the EMPTY sentinel, after which every call returns null without retrying.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public final class CoroutineNameLookup {
   /**
    * Null until the first lookup, then either the resolved methods or EMPTY.
    */
   public static ReflectionMethods cachedMethods;
   public static final CoroutineNameLookup INSTANCE;
   public static final ReflectionMethods EMPTY;

   static {
      INSTANCE = new CoroutineNameLookup();
      // Sentinel that getModuleName compares by identity, meaning the module API could not be
      // resolved.
      EMPTY = new ReflectionMethods((Method)null, (Method)null, (Method)null);
   }

   public final ReflectionMethods loadMethods(SuspendFunction continuation) {
      try {
         Method getModule = Class.class.getDeclaredMethod("getModule");
         // Loads the module classes by name through the continuation's class loader instead of
         // referring to them directly.
         Method getDescriptor = continuation.getClass().getClassLoader().loadClass("java.lang.Module").getDeclaredMethod("getDescriptor");
         Method getName = continuation.getClass().getClassLoader().loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name");
         ReflectionMethods methods = new ReflectionMethods(getModule, getDescriptor, getName);
         cachedMethods = methods;
         return methods;
      } catch (Exception e) {
         cachedMethods = EMPTY;
         return EMPTY;
      }
   }

   public final String getModuleName(SuspendFunction continuation) {
      try {
         Intrinsics.checkNotNullParameter(continuation, "continuation");
         // Resolves the methods lazily on first use and reads the cache after that.
         ReflectionMethods methods = cachedMethods;
         if (methods == null) {
            methods = this.loadMethods(continuation);
         }

         // Reference check against the sentinel: once a load has failed, this returns null on
         // every later call too.
         if (methods == EMPTY) {
            return null;
         }

         Method getModule = methods.getModuleMethod;
         Object module;
         if (getModule != null) {
            module = getModule.invoke(continuation.getClass());
         } else {
            module = null;
         }

         if (module == null) {
            return null;
         }

         Method getDescriptor = methods.getDescriptorMethod;
         Object descriptor;
         if (getDescriptor != null) {
            descriptor = getDescriptor.invoke(module);
         } else {
            descriptor = null;
         }

         if (descriptor == null) {
            return null;
         }

         Method getName = methods.getNameMethod;
         Object name;
         if (getName != null) {
            name = getName.invoke(descriptor);
         } else {
            name = null;
         }

         // Null when the descriptor's name is absent or is not a String.
         return name instanceof String ? (String)name : null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked reflection exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Holds the three resolved methods. Any of them may be null, and a null one makes getModuleName
    * return null at that step.
    */
   public static final class ReflectionMethods {
      public final Method getModuleMethod;
      public final Method getDescriptorMethod;
      public final Method getNameMethod;

      public ReflectionMethods(Method getModuleMethod, Method getDescriptorMethod, Method getNameMethod) {
         this.getModuleMethod = getModuleMethod;
         this.getDescriptorMethod = getDescriptorMethod;
         this.getNameMethod = getNameMethod;
      }
   }
}
