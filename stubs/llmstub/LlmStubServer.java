/*
 * Serves chat requests in a fixed order of checks: HTTP method, then key, then JSON body, then
 * model, then messages. Only after those does answer() build a reply, which goes out as one body
 * or through sendStream. Every chat hit bumps requestCount, rejected ones too, and that count also
 * forms the "chatcmpl-N" id. lastRequest is set once the body parses, before the model check.
 * Unlike a real server, it ignores sampling settings such as max_tokens, temperature and n, so
 * finish_reason is only "stop" or "tool_calls" and never "length".
 */
package llmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for an OpenAI-compatible chat-completions server (the model provider the app talks
 * to), on 127.0.0.1 at a free port. Point the provider's base URL at {@link #baseUrl()}.
 * <ul>
 * <li>GET /v1/models lists the models it was started with.</li>
 * <li>POST /v1/chat/completions answers from the request: after a tool message, its text carries
 * that tool's result; when the last user message names one of the offered tools and holds a JSON
 * object, it answers with a call of that tool with those arguments; otherwise its text is made
 * from the last user message. {@code "stream": true} gives {@code data:} chunks ending in
 * {@code data: [DONE]}, else one JSON body. No messages gives 400, an unknown model 404, a
 * wrong key 401, as a real server does.</li>
 * </ul>
 */
public final class LlmStubServer implements AutoCloseable {
    private static final Pattern JSON_OBJECT = Pattern.compile("\\{.*\\}", Pattern.DOTALL);

    private final HttpServer server;
    private final List<String> models;
    private final String apiKey;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile JSONObject lastRequest;

    /** apiKey null accepts any key. */
    public LlmStubServer(String apiKey, String... models) throws IOException {
        this.apiKey = apiKey;
        this.models = new ArrayList<>(Arrays.asList(models));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/models", this::handleModels);
        server.createContext("/v1/chat/completions", this::handleChat);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    public int requestCount() {
        return requestCount.get();
    }

    /** The body of the last chat request, as the client sent it. */
    public JSONObject lastRequest() {
        return lastRequest;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        if (apiKey == null) {
            return true;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (("Bearer " + apiKey).equals(auth)) {
            return true;
        }
        sendError(ex, 401, "Incorrect API key provided", "invalid_api_key");
        return false;
    }

    private void handleModels(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                sendError(ex, 405, "Method not allowed", "method_not_allowed");
                return;
            }
            if (!authorized(ex)) {
                return;
            }
            JSONArray data = new JSONArray();
            for (String id : models) {
                data.put(new JSONObject().put("id", id).put("object", "model").put("owned_by", "llmstub"));
            }
            send(ex, 200, "application/json", new JSONObject().put("object", "list").put("data", data).toString());
        } catch (JSONException e) {
            sendError(ex, 500, e.getMessage(), "server_error");
        }
    }

    private void handleChat(HttpExchange ex) throws IOException {
        try {
            requestCount.incrementAndGet();
            if (!"POST".equals(ex.getRequestMethod())) {
                sendError(ex, 405, "Method not allowed", "method_not_allowed");
                return;
            }
            if (!authorized(ex)) {
                return;
            }
            JSONObject req;
            try {
                req = new JSONObject(readBody(ex.getRequestBody()));
            } catch (JSONException e) {
                sendError(ex, 400, "We could not parse the JSON body of your request.", "invalid_json");
                return;
            }
            lastRequest = req;
            String model = req.optString("model", "");
            if (!models.contains(model)) {
                sendError(ex, 404, "The model `" + model + "` does not exist or you do not have access to it.", "model_not_found");
                return;
            }
            JSONArray messages = req.optJSONArray("messages");
            if (messages == null || messages.length() == 0) {
                sendError(ex, 400, "'messages' must contain at least one message.", "invalid_request_error");
                return;
            }
            Answer answer = answer(messages, req.optJSONArray("tools"));
            // Token counts are estimated as JSON characters divided by 4, with a minimum of 1, not
            // counted with a real tokenizer; for example, a 40-character messages array counts as
            // 10 prompt tokens.
            int promptTokens = Math.max(1, messages.toString().length() / 4);
            int completionTokens = Math.max(1, (answer.text != null ? answer.text.length() : answer.arguments.length()) / 4);
            JSONObject usage = new JSONObject().put("prompt_tokens", promptTokens).put("completion_tokens", completionTokens)
                    .put("total_tokens", promptTokens + completionTokens);
            if (req.optBoolean("stream", false)) {
                sendStream(ex, model, answer, req.optJSONObject("stream_options") != null
                        && req.getJSONObject("stream_options").optBoolean("include_usage", false) ? usage : null);
            } else {
                JSONObject message = new JSONObject().put("role", "assistant");
                if (answer.toolName != null) {
                    message.put("content", JSONObject.NULL);
                    message.put("tool_calls", new JSONArray().put(toolCallJson(answer, -1, answer.arguments)));
                } else {
                    message.put("content", answer.text);
                }
                JSONObject body = new JSONObject().put("id", "chatcmpl-" + requestCount.get()).put("object", "chat.completion")
                        .put("created", System.currentTimeMillis() / 1000).put("model", model)
                        .put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)
                                .put("finish_reason", answer.finishReason())))
                        .put("usage", usage);
                send(ex, 200, "application/json", body.toString());
            }
        } catch (JSONException e) {
            sendError(ex, 500, e.getMessage(), "server_error");
        }
    }

    private static final class Answer {
        String text;
        String toolName;
        String toolCallId;
        String arguments;

        String finishReason() {
            return toolName != null ? "tool_calls" : "stop";
        }
    }

    /** Works out the reply from the conversation the request carries. */
    static Answer answer(JSONArray messages, JSONArray tools) throws JSONException {
        Answer answer = new Answer();
        JSONObject last = messages.getJSONObject(messages.length() - 1);
        if ("tool".equals(last.optString("role"))) {
            String toolName = toolNameOf(messages, last.optString("tool_call_id"));
            answer.text = "The " + toolName + " tool returned:\n" + contentText(last.opt("content"));
            return answer;
        }
        String userText = "";
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject msg = messages.getJSONObject(i);
            if ("user".equals(msg.optString("role"))) {
                userText = contentText(msg.opt("content"));
                break;
            }
        }
        if (tools != null) {
            Matcher json = JSON_OBJECT.matcher(userText);
            if (json.find()) {
                for (int i = 0; i < tools.length(); i++) {
                    JSONObject fn = tools.getJSONObject(i).optJSONObject("function");
                    String name = fn != null ? fn.optString("name") : "";
                    if (!name.isEmpty() && Pattern.compile("(^|[^\\w])" + Pattern.quote(name) + "([^\\w]|$)").matcher(userText).find()) {
                        try {
                            answer.arguments = new JSONObject(json.group()).toString();
                        } catch (JSONException e) {
                            continue;
                        }
                        answer.toolName = name;
                        // The id is a hash of the name plus the arguments, so the same call gets
                        // the same id on every request, while real servers issue a new id each
                        // time.
                        answer.toolCallId = "call_" + Integer.toHexString((name + answer.arguments).hashCode());
                        return answer;
                    }
                }
            }
        }
        answer.text = "You said: " + userText;
        return answer;
    }

    private static String toolNameOf(JSONArray messages, String toolCallId) {
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONArray calls = messages.optJSONObject(i).optJSONArray("tool_calls");
            if (calls == null) {
                continue;
            }
            for (int j = 0; j < calls.length(); j++) {
                JSONObject call = calls.optJSONObject(j);
                if (call != null && toolCallId.equals(call.optString("id"))) {
                    return call.optJSONObject("function").optString("name");
                }
            }
        }
        return "unknown";
    }

    /** Text of a message content: a string, or the text parts of a content array. */
    private static String contentText(Object content) {
        if (content instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            JSONArray parts = (JSONArray) content;
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.optJSONObject(i);
                if (part != null && "text".equals(part.optString("type"))) {
                    sb.append(part.optString("text"));
                }
            }
            return sb.toString();
        }
        return content == null || content == JSONObject.NULL ? "" : content.toString();
    }

    private static JSONObject toolCallJson(Answer answer, int index, String arguments) throws JSONException {
        JSONObject call = new JSONObject();
        if (index >= 0) {
            call.put("index", index);
        }
        return call.put("id", answer.toolCallId).put("type", "function")
                .put("function", new JSONObject().put("name", answer.toolName).put("arguments", arguments));
    }

    private void sendStream(HttpExchange ex, String model, Answer answer, JSONObject usage) throws IOException, JSONException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            String id = "chatcmpl-" + requestCount.get();
            if (answer.toolName != null) {
                // The arguments arrive in two fragments, the second without id or name.
                int half = answer.arguments.length() / 2;
                // Real servers send arguments in many fragments, but here there are always two,
                // split at half the length: 11 characters go as 5 then 6.
                writeChunk(out, id, model, new JSONObject().put("role", "assistant")
                        .put("tool_calls", new JSONArray().put(toolCallJson(answer, 0, answer.arguments.substring(0, half)))), null);
                writeChunk(out, id, model, new JSONObject().put("tool_calls", new JSONArray().put(new JSONObject().put("index", 0)
                        .put("function", new JSONObject().put("arguments", answer.arguments.substring(half))))), null);
            } else {
                // Text is split after each space rather than per token, so "You said: hi" streams
                // as "You ", "said: " and "hi".
                for (String piece : answer.text.split("(?<= )")) {
                    writeChunk(out, id, model, new JSONObject().put("content", piece), null);
                }
            }
            writeChunk(out, id, model, new JSONObject(), answer.finishReason());
            if (usage != null) {
                JSONObject chunk = new JSONObject().put("id", id).put("object", "chat.completion.chunk").put("model", model)
                        .put("choices", new JSONArray()).put("usage", usage);
                out.write(("data: " + chunk + "\n\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeChunk(OutputStream out, String id, String model, JSONObject delta, String finishReason)
            throws IOException, JSONException {
        JSONObject choice = new JSONObject().put("index", 0).put("delta", delta)
                .put("finish_reason", finishReason == null ? JSONObject.NULL : finishReason);
        JSONObject chunk = new JSONObject().put("id", id).put("object", "chat.completion.chunk")
                .put("created", System.currentTimeMillis() / 1000).put("model", model).put("choices", new JSONArray().put(choice));
        out.write(("data: " + chunk + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void sendError(HttpExchange ex, int code, String message, String errorCode) throws IOException {
        String body = "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"invalid_request_error\",\"code\":"
                + JSONObject.quote(errorCode) + "}}";
        send(ex, code, "application/json", body);
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
