/*
 * Answers a sessions_list tool call by reading all sessions from a SessionStore and keeping those
 * whose title contains the search text. It then cuts the list to a limit and returns the result as
 * a JSON string inside ApiResult.Success. The constructor fixes the configuration and creates the
 * store from the given context. Any exception thrown while listing or building the JSON becomes an
 * ApiResult.Error instead of propagating.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import kotlin.coroutines.Continuation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Tool for listing available sessions
 */
public final class SessionsListTool implements Tool {
   public final @NonNull Context context;
   public final @NonNull String name;
   public final @NonNull String displayName;
   public final long timeoutMs;
   public final @NonNull String description;
   public final @NonNull List<ToolParam> params;
   public final @NonNull SessionStore sessionStore;

   public SessionsListTool(@NonNull Context context) {
      this.context = context;
      this.name = "sessions_list";
      this.displayName = "List Sessions";
      this.timeoutMs = 10000L;
      this.description = "List visible sessions with optional filters.\n\nUsage:\n- List all sessions: sessions_list()\n- Search sessions: sessions_list(search=\"关键词\")\n- Limit results: sessions_list(limit=10)\n\nParameters:\n- limit: Max number of sessions to return (default: 20)\n- search: Search query to filter sessions (optional)\n\nReturns:\n- List of sessions with id, title, messageCount, updatedAt";
      // Both parameters are declared optional; execute supplies defaults when they are missing or
      // of the wrong type.
      this.params = kotlin.collections.CollectionsKt.listOf(
              new ToolParam("limit", "integer", "", false, null, 16, null),
              new ToolParam("search", "string", "", false, null, 16, null)
      );
      this.sessionStore = new SessionStore(context);
   }

   @Override
   public @NonNull String getName() {
      return name;
   }

   @Override
   public @NonNull String getDescription() {
      return description;
   }

   @Override
   public @NonNull List<ToolParam> getParams() {
      return params;
   }

   @Override
   public long getTimeoutMs() {
      return timeoutMs;
   }

   /**
    * Runs to completion without suspending and returns the result directly, without using the
    * continuation.
    */
   @Override
   public @Nullable Object execute(@NonNull Map<String, ? extends Object> args, @NonNull Continuation<? super ApiResult> $completion) {
      // Extract parameters
      Object limitObj = args.get("limit");
      Integer limitVal;
      // Only a boxed Integer is accepted; a Long, Double or string value falls back to the default
      // of 20.
      if (limitObj instanceof Integer) {
         limitVal = (Integer) limitObj;
      } else {
         limitVal = null;
      }
      int limit = limitVal != null ? limitVal.intValue() : 20;

      Object searchObj = args.get("search");
      String search;
      if (searchObj instanceof String) {
         search = (String) searchObj;
      } else {
         search = null;
      }

      ApiResult result;
      try {
         // Get sessions from store
         List<SessionInfo> sessions = sessionStore.listSessions2();
         Iterable candidates = sessions;
         Collection matching = new ArrayList();
         for (Object element : candidates) {
            SessionInfo it = (SessionInfo) element;

            // A null or blank search keeps every session. Otherwise, sessions with a null title
            // are dropped and the match ignores case, so "Chat" matches "my chat log".
            if (search != null && !kotlin.text.StringsKt.isBlank(search)) {
               String title = it.getTitle();
               if (title == null || !kotlin.text.StringsKt.contains(title, search, true)) {
                  continue;
               }
            }
            matching.add(element);
         }
         // take keeps at most limit items in store order. A limit of 0 returns none, and a
         // negative limit throws, which the catch turns into an error result.
         List<SessionInfo> filtered = kotlin.collections.CollectionsKt.take((List) matching, limit);

         // Build output
         JSONArray sessionsArray = new JSONArray();
         for (SessionInfo session : filtered) {
            JSONObject sessionObj = new JSONObject();
            sessionObj.put("id", session.getId());
            String date = session.getTitle();
            // Only the JSON copy uses "Untitled"; null titles are still excluded by a search
            // above.
            if (date == null) date = "Untitled";
            sessionObj.put("title", date);
            sessionObj.put("messageCount", session.getMessageCount());
            // createdAt is written through toString, while updatedAt is passed as is.
            sessionObj.put("createdAt", session.getCreatedAt().toString());
            sessionObj.put("updatedAt", session.getUpdatedAt());
            sessionsArray.put(sessionObj);
         }

         JSONObject output = new JSONObject();
         output.put("sessions", sessionsArray);
         // total is the count after filtering and the limit, not the number of stored sessions.
         output.put("total", filtered.size());

         result = new ApiResult.Success(output.toString(), filtered.size() + "");
      } catch (Exception e) {
         // The message joins a fixed prefix with the exception's message, which may read "null".
         result = new ApiResult.Error("列出会话失败: " + e.getMessage(), 0, 2, null);
      }
      return result;
   }

   // Implement Tool interface methods
   @Override
   public List<String> validate(Map<String, ?> args) {
      // The three methods below forward to the Tool interface's default implementations.
      return Tool.super.validate((Map) args);
   }

      public ToolSchema getSchema() {
      return Tool.super.toSchema();
   }

      public String getSummary() {
      return Tool.super.describe();
   }
}
