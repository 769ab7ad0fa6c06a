/*
 * Immutable description of one parameter: a non-null name, type and description, a required flag
 * and an optional default value. The mask constructor fills in defaults only for the last two.
 * equals, hashCode and toString cover all five fields.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToolParam {
    public final String name;
    public final String type;
    public final String description;
    public final boolean required;

    public final Object defaultValue;

    public ToolParam(String name, String type, String description, boolean required, Object defaultValue) {
        // A null name, type or description is rejected before any field is assigned.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(description, "description");
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    // Bits in mask select default values for the omitted arguments
    public ToolParam(String name, String type, String description, boolean required, Object defaultValue, int mask, DefaultConstructorMarker marker) {
        // Bit 8 forces required to true and bit 16 forces defaultValue to null. Bits 1, 2 and 4
        // are not read, because name, type and description have no defaults. Example: mask 24
        // gives required true and no default, whatever values were passed. The marker is ignored.
        this(name, type, description, (mask & 8) != 0 ? true : required, (mask & 16) != 0 ? null : defaultValue);
    }

    public final Object getDefaultValue() {
        return this.defaultValue;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isRequired() {
        return this.required;
    }

    public final String getType() {
        return this.type;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToolParam)) {
            return false;
        }
        ToolParam toolParam = (ToolParam) obj;
        if (!Intrinsics.areEqual(this.name, toolParam.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, toolParam.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, toolParam.description)) {
            return false;
        }
        if (this.required != toolParam.required) {
            return false;
        }
        // defaultValue is compared null-safely, so two params without a default are equal when the
        // other four fields match.
        return Intrinsics.areEqual(this.defaultValue, toolParam.defaultValue);
    }

    public int hashCode() {
        // The non-null fields hash directly, and a null defaultValue adds 0, which agrees with
        // equals.
        int hash = ((((((this.name.hashCode() * 31) + this.type.hashCode()) * 31) + this.description.hashCode()) * 31) + Boolean.hashCode(this.required)) * 31;
        Object value = this.defaultValue;
        return hash + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return "ToolParam(name=" + this.name + ", type=" + this.type + ", description=" + this.description + ", required=" + this.required + ", defaultValue=" + this.defaultValue + ")";
    }
}
