package unnamed;

import android.content.Context;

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
   public final @NonNull List<ParamDef> params;
   public final @NonNull SessionStore sessionStore;

   public SessionsListTool(@NonNull Context context) {
      this.context = context;
      this.name = "sessions_list";
      this.displayName = "List Sessions";
      this.timeoutMs = 10000L;
      this.description = "List visible sessions with optional filters.\n\nUsage:\n- List all sessions: sessions_list()\n- Search sessions: sessions_list(search=\"关键词\")\n- Limit results: sessions_list(limit=10)\n\nParameters:\n- limit: Max number of sessions to return (default: 20)\n- search: Search query to filter sessions (optional)\n\nReturns:\n- List of sessions with id, title, messageCount, updatedAt";
      this.params = CollectionUtils.listOf(
              new ParamDef("limit", "integer", "", false, null, 16, null),
              new ParamDef("search", "string", "", false, null, 16, null)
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
   public @NonNull List<ParamDef> getParams() {
      return params;
   }

   @Override
   public long getTimeoutMs() {
      return timeoutMs;
   }

   @Override
   public @Nullable Object execute(@NonNull Map<String, ?> args, @NonNull Continuation $completion) {
      // Extract parameters
      Object limitObj = args.get("limit");
      Integer limitVal;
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

      ToolResult result;
      try {
         // Get sessions from store
         List<SessionInfo> sessions = CollectionsKt.G0(sessionStore.listSessions2(), limit);
         Iterable candidates = sessions;
         Collection matching = new ArrayList();
         for (Object element : candidates) {
            SessionInfo it = (SessionInfo) element;

            if (search != null && !StringUtils.isBlank(search)) {
               String title = it.getTitle();
               if (title == null || !StringUtils.contains(title, search, true)) {
                  continue;
               }
            }
            matching.add(element);
         }
         List<SessionInfo> filtered = (List) matching;

         // Build output
         JsonArray sessionsArray = new JsonArray();
         for (SessionInfo session : filtered) {
            JsonObject sessionObj = new JsonObject();
            sessionObj.P("", session.getId());
            String date = session.getTitle();
            if (date == null) date = "Untitled";
            sessionObj.P("title", date);
            sessionObj.N("messageCount", session.getMessageCount());
            sessionObj.P("createdAt", session.getCreatedAt().toString());
            sessionObj.O("updatedAt", session.getUpdatedAt());
            sessionsArray.s(sessionObj);
         }

         JsonObject output = new JsonObject();
         output.P("sessions", sessionsArray);
         output.N("total", filtered.size());

         result = new ToolResult.ToolSuccess(output.toString(), filtered.size() + "");
      } catch (Exception e) {
         result = new ToolResult.Failure("列出会话失败: " + e.getMessage(), 0, 2, null);
      }
      return result;
   }

   // Implement Tool interface methods
   @Override
   public List<String> validate(Map<String, ?> args) {
      return Tool.ToolSpecDefaults.validate(this, args);
   }

   @Override
   public ToolSchema getSchema() {
      return Tool.ToolSpecDefaults.getSchema(this);
   }

   @Override
   public String getSummary() {
      return Tool.ToolSpecDefaults.getSummary(this);
   }
}
