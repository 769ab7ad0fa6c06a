/*
 * Immutable JSON-RPC request holding a protocol version, an integer id, a method name and optional
 * params, with value-style equals, hashCode and toString and a toJson serializer.
 */
package unnamed;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class JsonRpcRequest {
    public final int id;
    public final String method;
    public final JSONObject params;
    public final String jsonrpc;

    /**
     * jsonrpc and method must not be null; params may be.
     */
    public JsonRpcRequest(String jsonrpc, int id, String method, JSONObject params) {
        Intrinsics.checkNotNullParameter(jsonrpc, "jsonrpc");
        Intrinsics.checkNotNullParameter(method, "method");
        this.jsonrpc = jsonrpc;
        this.id = id;
        this.method = method;
        this.params = params;
    }

    /**
     * Default-argument constructor: mask bit 1 replaces jsonrpc with "2.0" and bit 8 replaces
     * params with null, whatever was passed, so mask 9 gives version 2.0 with no params; the
     * marker is not read.
     */
    public JsonRpcRequest(String jsonrpc, int id, String method, JSONObject params, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "2.0" : jsonrpc, id, method, (mask & 8) != 0 ? null : params);
    }

    /**
     * A null params leaves the params key out instead of writing a null value.
     */
    public final JSONObject toJson() throws org.json.JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("jsonrpc", this.jsonrpc);
        jsonObject.put("id", this.id);
        jsonObject.put("method", this.method);
        JSONObject params = this.params;
        if (params != null) {
            jsonObject.put("params", params);
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof JsonRpcRequest)) {
            return false;
        }
        JsonRpcRequest jsonRpcRequest = (JsonRpcRequest) other;
        if (!Intrinsics.areEqual(this.jsonrpc, jsonRpcRequest.jsonrpc)) {
            return false;
        }
        if (this.id != jsonRpcRequest.id) {
            return false;
        }
        return Intrinsics.areEqual(this.method, jsonRpcRequest.method) && Intrinsics.areEqual(this.params, jsonRpcRequest.params);
    }

    @Override
    public int hashCode() {
        // Combines jsonrpc, id, method and params in that order with multiplier 31; a null params
        // adds 0.
        int result = ((((this.jsonrpc.hashCode() * 31) + Integer.hashCode(this.id)) * 31) + this.method.hashCode()) * 31;
        JSONObject params = this.params;
        return result + (params == null ? 0 : params.hashCode());
    }

    @Override
    public String toString() {
        return "JsonRpcRequest(jsonrpc=" + this.jsonrpc + ", id=" + this.id + ", method=" + this.method + ", params=" + this.params + ")";
    }
}
