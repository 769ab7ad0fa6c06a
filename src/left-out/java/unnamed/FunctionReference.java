/*
 * Immutable value that describes a function reference by its arity, flags, bound receiver, owner
 * class, name, signature and a top-level bit. equals and hashCode use all seven fields, and
 * toString is left to ub1.h.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public class FunctionReference implements e30, Serializable {
    private final int arity;
    private final int flags;
    protected final Object receiver;
    private final Class owner;
    private final String name;
    private final String signature;
    private final boolean isTopLevel;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FunctionReference)) {
            return false;
        }
        FunctionReference functionReference = (FunctionReference) obj;
        // Receiver and owner may be null and are compared null-safely. Name and signature are
        // dereferenced, so both must be non-null.
        if (this.isTopLevel != functionReference.isTopLevel || this.arity != functionReference.arity || this.flags != functionReference.flags || !Intrinsics.areEqual(this.receiver, functionReference.receiver) || !Intrinsics.areEqual(this.owner, functionReference.owner) || !this.name.equals(functionReference.name) || !this.signature.equals(functionReference.signature)) {
            return false;
        }
        return true;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    public int hashCode() {
        Object target = this.receiver;
        // Folds the same seven fields as equals with factor 31. A null receiver or owner adds 0,
        // and the top-level bit adds 1231 or 1237, matching Boolean.hashCode.
        int hash = (target != null ? target.hashCode() : 0) * 31;
        Class ownerClass = this.owner;
        return ((((((hash + (ownerClass != null ? ownerClass.hashCode() : 0)) * 31 + this.name.hashCode()) * 31 + this.signature.hashCode()) * 31 + (this.isTopLevel ? 1231 : 1237)) * 31 + this.arity) * 31) + this.flags;
    }

    public String toString() {
        return ub1.h(this);
    }

    // The lowest bit of packedFlags marks a top-level function, the rest are the flags
    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int packedFlags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        // Example: packedFlags 5 gives isTopLevel true and flags 2. The signed shift keeps a
        // negative value negative.
        this.isTopLevel = (packedFlags & 1) == 1;
        this.arity = arity;
        this.flags = packedFlags >> 1;
    }
}
