package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.Pair;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EditTool implements Tool {
   public final String name;
   public final String displayName;
   public final String description;
   public final long timeoutMs;
   public final List params;
   public final Context context;
   public final ShizukuHelper shell;

   @Override
   public ToolSchema getInputSchema() {
      return Tool.ToolDefaults.getInputSchema(this);
   }

   @Override
   public String getExample() {
      return Tool.ToolDefaults.getExample(this);
   }

   @Override
   public List validateParams(Map params) {
      return Tool.ToolDefaults.validateParams(this, params);
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public String getDescription() {
      return this.description;
   }

   @Override
   public long getTimeoutMs() {
      return this.timeoutMs;
   }

   @Override
   public List getParams() {
      return this.params;
   }

   @Override
   public Object execute(Map params, bn completion) {
      Object pathValue = params.get("path");
      String path;
      if (pathValue instanceof String) {
         path = (String)pathValue;
      } else {
         path = null;
      }
      if (path == null) {
         return new ApiResult.Error("缺少 path 参数", 0, 2, null);
      } else {
         Object editsRaw = params.get("edits");
         if (editsRaw == null) {
            return new ApiResult.Error("缺少 edits 参数", 0, 2, null);
         } else {
            List edits = this.parseEdits(editsRaw);
            if (edits.isEmpty()) {
               return new ApiResult.Error("edits 数组为空或格式错误，需要 [{oldText, newText}]", 0, 2, null);
            } else {
               File file = this.resolvePath(path);
               if (!file.exists()) {
                  if (bw1.G(path, "/sdcard/", false, 2, null) || bw1.G(path, "/storage/emulated/", false, 2, null)) {
                     File directFile = new File(path);
                     if (!directFile.exists()) {
                        return new ApiResult.Error("文件不存在: " + path, 0, 2, null);
                     }

                     file = directFile;
                  } else {
                     // Files outside the app's reach are edited through the privileged shell
                     if (this.shell != null && this.shell.isShizukuAvailable()) {
                        return this.applyViaShell(path, edits);
                     }

                     return new ApiResult.Error("文件不存在: " + path + " (解析路径: " + file.getAbsolutePath() + ")", 0, 2, null);
                  }
               }

               return this.applyToFile(file, edits, path);
            }
         }
      }
   }

   public final ApiResult applyViaShell(String path, List edits) {
      ShizukuHelper s = this.shell;
      if (s != null && s.isShizukuAvailable()) {
         String quotedPath = "'" + path.replace("'", "'\\''") + "'";
         ShizukuHelper.CommandResult readResult = ShizukuHelper.executeCommand$default(s, "cat " + quotedPath, 0L, 2, null);
         if (!readResult.isSuccess()) {
            return new ApiResult.Error("Shell 读取失败: " + readResult.getStderr(), 0, 2, null);
         } else {
            String content = readResult.getStdout();
            List replacements = new ArrayList();
            List errors = new ArrayList();
            Iterator iterator = edits.iterator();

            int matches = 0;
            while(iterator.hasNext()) {
               int index = matches++;
               Pair edit = (Pair)iterator.next();
               String oldText = (String)edit.a();
               String newText = (String)edit.b();
               if (oldText.length() == 0) {
                  errors.add("edits[" + index + "]: oldText 不能为空");
               } else {
                  List indexes = this.indexesOf(content, oldText);
                  if (indexes.isEmpty()) {
                     errors.add("edits[" + index + "]: oldText 在文件中未找到");
                  } else if (indexes.size() > 1) {
                     errors.add("edits[" + index + "]: oldText 匹配到 " + indexes.size() + " 处，必须唯一匹配");
                  } else {
                     replacements.add(new MatchInfo((Integer)indexes.get(0), oldText.length(), index, oldText, newText));
                  }
               }
            }

            if (!errors.isEmpty()) {
               return new ApiResult.Error("编辑失败:\n" + fj.p0(errors, "\n", null, null, 0, null, null, 62, null), 0, 2, null);
            } else {
               if (replacements.size() > 1) {
                  bj.C(replacements, (Comparator<MatchInfo>) EditTool::byStartForShell);
               }

               matches = 0;

               for(int last = replacements.size() - 1; matches < last; ++matches) {
                  MatchInfo prev = (MatchInfo)replacements.get(matches);
                  MatchInfo curr = (MatchInfo)replacements.get(matches + 1);
                  if (prev.getStart() + prev.getLength() > curr.getStart()) {
                     return new ApiResult.Error("edits[" + prev.getIndex() + "] 和 edits[" + curr.getIndex() + "] 的 oldText 重叠，请合并为一个 edit", 0, 2, null);
                  }
               }

               // Replace from the end so earlier offsets stay valid
               StringBuilder builder = new StringBuilder(content);
               Iterable ordered = fj.F0(replacements, (Comparator<MatchInfo>) EditTool::byStartDescendingForShell);
               Iterator matchIterator = ordered.iterator();

               while(matchIterator.hasNext()) {
                  MatchInfo match = (MatchInfo)matchIterator.next();
                  builder.replace(match.getStart(), match.getStart() + match.getLength(), match.getNewText());
               }

               String result = builder.toString();
               File tempFile = new File(this.context.getCacheDir(), "temp_edit_" + System.currentTimeMillis());
               f00.q(tempFile, result, null, 2, null);
               ShizukuHelper.CommandResult writeResult = ShizukuHelper.executeCommand$default(s, "cp " + tempFile.getAbsolutePath() + " " + quotedPath, 0L, 2, null);
               tempFile.delete();
               if (!writeResult.isSuccess()) {
                  return new ApiResult.Error("Shell 写回失败: " + writeResult.getStderr(), 0, 2, null);
               } else {
                  Collection destination = new ArrayList(yi.x(replacements, 10));
                  Iterator detailIterator = replacements.iterator();

                  while(detailIterator.hasNext()) {
                     MatchInfo match = (MatchInfo)detailIterator.next();
                     CharSequence before = content.substring(0, match.getStart());
                     int line = 0;
                     int i = 0;

                     for(int length = before.length(); i < length; ++i) {
                        char it = before.charAt(i);
                        if (it == '\n') {
                           ++line;
                        }
                     }

                     destination.add("edits[" + match.getIndex() + "]: L" + (line + 1));
                  }

                  String details = fj.p0(destination, "; ", null, null, 0, null, null, 62, null);
                  return new ApiResult.Success(MapsKt.mapOf(new Pair[]{TuplesKt.to("applied", replacements.size()), TuplesKt.to("details", details)}), "已应用 " + replacements.size() + " 个编辑(Shell): " + details);
               }
            }
         }
      } else {
         return new ApiResult.Error("需要 Shell 权限才能编辑: " + path, 0, 2, null);
      }
   }

   public final ApiResult applyToFile(File file, List edits, String path) {
      String content = f00.n(file, null, 1, null);
      List replacements = new ArrayList();
      List errors = new ArrayList();
      Iterator iterator = edits.iterator();

      int matches = 0;
      while(iterator.hasNext()) {
         int index = matches++;
         Pair edit = (Pair)iterator.next();
         String oldText = (String)edit.a();
         String newText = (String)edit.b();
         if (oldText.length() == 0) {
            errors.add("edits[" + index + "]: oldText 不能为空");
         } else {
            List indexes = this.indexesOf(content, oldText);
            if (indexes.isEmpty()) {
               errors.add("edits[" + index + "]: oldText 在文件中未找到");
            } else if (indexes.size() > 1) {
               errors.add("edits[" + index + "]: oldText 匹配到 " + indexes.size() + " 处，必须唯一匹配。请扩大 oldText 上下文使其唯一");
            } else {
               replacements.add(new MatchInfo((Integer)indexes.get(0), oldText.length(), index, oldText, newText));
            }
         }
      }

      if (!errors.isEmpty()) {
         return new ApiResult.Error("编辑失败:\n" + fj.p0(errors, "\n", null, null, 0, null, null, 62, null), 0, 2, null);
      } else {
         if (replacements.size() > 1) {
            bj.C(replacements, (Comparator<MatchInfo>) EditTool::byStartForFile);
         }

         matches = 0;

         for(int last = replacements.size() - 1; matches < last; ++matches) {
            MatchInfo prev = (MatchInfo)replacements.get(matches);
            MatchInfo curr = (MatchInfo)replacements.get(matches + 1);
            if (prev.getStart() + prev.getLength() > curr.getStart()) {
               return new ApiResult.Error("edits[" + prev.getIndex() + "] 和 edits[" + curr.getIndex() + "] 的 oldText 重叠，请合并为一个 edit", 0, 2, null);
            }
         }

         // Replace from the end so earlier offsets stay valid
         StringBuilder builder = new StringBuilder(content);
         Iterable ordered = fj.F0(replacements, (Comparator<MatchInfo>) EditTool::byStartDescendingForFile);
         Iterator matchIterator = ordered.iterator();

         while(matchIterator.hasNext()) {
            MatchInfo match = (MatchInfo)matchIterator.next();
            builder.replace(match.getStart(), match.getStart() + match.getLength(), match.getNewText());
         }

         String result = builder.toString();
         f00.q(file, result, null, 2, null);
         Collection destination = new ArrayList(yi.x(replacements, 10));
         Iterator detailIterator = replacements.iterator();

         while(detailIterator.hasNext()) {
            MatchInfo match = (MatchInfo)detailIterator.next();
            CharSequence before = content.substring(0, match.getStart());
            int line = 0;
            int i = 0;

            for(int length = before.length(); i < length; ++i) {
               char c = before.charAt(i);
               if (c == '\n') {
                  ++line;
               }
            }

            destination.add("edits[" + match.getIndex() + "]: L" + (line + 1) + " (" + match.getOldText().length() + " chars → " + match.getNewText().length() + " chars)");
         }

         String details = fj.p0(destination, "; ", null, null, 0, null, null, 62, null);
         return new ApiResult.Success(MapsKt.mapOf(new Pair[]{TuplesKt.to("applied", replacements.size()), TuplesKt.to("details", details)}), "已应用 " + replacements.size() + " 个编辑: " + details);
      }
   }

   // All start offsets of sub in s, overlapping occurrences included
   public final List indexesOf(String s, String sub) {
      List result = new ArrayList();
      int start = 0;

      while(true) {
         start = cw1.Y(s, sub, start, false, 4, null);
         if (start < 0) {
            return result;
         }

         result.add(start);
         ++start;
      }
   }

   // Maps a tool path onto the workspace, the app data dir or an absolute file
   public final File resolvePath(String pathArg) {
      File resolved;
      if (bw1.G(pathArg, "fensavio://", false, 2, null)) {
         String relative = cw1.p0(pathArg, "fensavio://");
         resolved = WorkspaceManager.INSTANCE.resolveWorkspaceFile(relative);
      } else if (bw1.G(pathArg, "/", false, 2, null)) {
         resolved = new File(pathArg);
      } else {
         File candidate;
         Iterator iterator;
         if (bw1.G(pathArg, "workspace/", false, 2, null)) {
            resolved = WorkspaceManager.INSTANCE.resolveWorkspaceFile(pathArg);
         } else {
            List workspaceRoot = xi.p(new String[]{"memory/", "sessions/", "skills/", "AGENTS.md", "SOUL.md", "USER.md", "IDENTITY.md", "TOOLS.md", "HEARTBEAT.md", "BOOTSTRAP.md", "MEMORY.md"});
            List configPrefixes = xi.p(new String[]{"config/", "cron/", "media/", "token-usage/", ".fensavio/"});
            boolean matched;
            if (workspaceRoot != null && !workspaceRoot.isEmpty()) {
               matched = false;
               iterator = workspaceRoot.iterator();

               while(iterator.hasNext()) {
                  Object element = iterator.next();
                  String prefix = (String)element;
                  if (bw1.G(pathArg, prefix, false, 2, null)) {
                     matched = true;
                     break;
                  }
               }
            } else {
               matched = false;
            }

            if (matched) {
               candidate = WorkspaceManager.INSTANCE.resolveWorkspaceFile("workspace/" + pathArg);
               resolved = candidate;
            } else if (configPrefixes != null && !configPrefixes.isEmpty()) {
               matched = false;
               iterator = configPrefixes.iterator();

               while(iterator.hasNext()) {
                  Object element = iterator.next();
                  String prefix = (String)element;
                  if (bw1.G(pathArg, prefix, false, 2, null)) {
                     matched = true;
                     break;
                  }
               }
            } else {
               matched = false;
            }

            if (matched) {
               resolved = WorkspaceManager.INSTANCE.resolveWorkspaceFile(pathArg);
            } else {
               candidate = WorkspaceManager.INSTANCE.resolveWorkspaceFile("workspace/" + pathArg);
               if (candidate.exists()) {
                  resolved = candidate;
               } else {
                  File fallback = WorkspaceManager.INSTANCE.resolveWorkspaceFile(pathArg);
                  if (fallback.exists()) {
                     resolved = fallback;
                  } else {
                     resolved = candidate;
                  }
               }
            }
         }
      }

      return resolved;
   }

   public final List parseEdits(Object editsRaw) {
      List result = new ArrayList();
      if (editsRaw instanceof ye0) {
         int j = 0;

         for(int count = ((ye0)editsRaw).k(); j < count; ++j) {
            try {
               af0 obj = ((ye0)editsRaw).f(j);
               result.add(TuplesKt.to(obj.l("oldText"), obj.l("newText")));
            } catch (Exception e) {
               String message = String.valueOf(e.getMessage());
               System.out.println((Object)("[EditTool] 解析 JSONArray 项[" + j + "]失败: " + message));
            }
         }
      } else if (editsRaw instanceof List) {
         for (Object it : (List)editsRaw) {
            if (it instanceof Map) {
               Object oldValue = ((Map)it).get("oldText");
               String oldText = oldValue instanceof String ? (String)oldValue : null;
               if (oldText == null) {
                  continue;
               }

               Object newValue = ((Map)it).get("newText");
               String newText = newValue instanceof String ? (String)newValue : null;
               if (newText == null) {
                  continue;
               }

               result.add(TuplesKt.to(oldText, newText));
               continue;
            }

            if (it instanceof String) {
               List parsed = this.parseEditsText((String)it);
               result.addAll((Collection)parsed);
            }
         }
      } else if (editsRaw instanceof String) {
         List parsed = this.parseEditsText((String)editsRaw);
         result.addAll((Collection)parsed);
      }

      return result;
   }

   public final List parseEditsText(String raw) {
      List result = new ArrayList();

      try {
         String trimmed = cw1.X0(raw).toString();
         if (bw1.G(trimmed, "[", false, 2, null) && bw1.t(trimmed, "]", false, 2, null)) {
            String body = trimmed.substring(1, trimmed.length() - 1);
            String inner = cw1.X0(body).toString();
            if (inner.length() == 0) {
               return result;
            }

            Iterator iterator = this.splitJsonObjects(inner).iterator();

            while(iterator.hasNext()) {
               Object objStr = iterator.next();
               String oldText = this.extractJsonString((String)objStr, "oldText");
               if (oldText == null) {
                  continue;
               }

               String newText = this.extractJsonString((String)objStr, "newText");
               if (newText == null) {
                  continue;
               }

               result.add(TuplesKt.to(oldText, newText));
            }
         }
      } catch (Exception e) {
      }

      return result;
   }

   // Reads the string value of key from loosely formatted JSON, unescaping \" \n \t and \\
   public final String extractJsonString(String json, String key) {
      String searchKey = "\"" + key + "\"";
      int keyIdx = cw1.Y(json, searchKey, 0, false, 6, null);
      if (keyIdx < 0) {
         return null;
      } else {
         String afterKey = json.substring(keyIdx + searchKey.length());
         int colonIdx = cw1.X(afterKey, ':', 0, false, 6, null);
         if (colonIdx < 0) {
            return null;
         } else {
            String afterColon = cw1.X0(afterKey.substring(colonIdx + 1)).toString();
            if (!bw1.G(afterColon, "\"", false, 2, null)) {
               return null;
            } else {
               StringBuilder sb = new StringBuilder();
               int i = 1;

               while(i < afterColon.length()) {
                  char c = afterColon.charAt(i);
                  if (c == '\\' && i + 1 < afterColon.length()) {
                     char next = afterColon.charAt(i + 1);
                     switch (next) {
                        case '\\':
                           sb.append('\\');
                           break;
                        case 'n':
                           sb.append('\n');
                           break;
                        case 't':
                           sb.append('\t');
                           break;
                        case '"':
                           sb.append('"');
                           break;
                        default:
                           sb.append(afterColon.charAt(i + 1));
                     }

                     i += 2;
                  } else {
                     if (c == '"' || c == '\\') {
                        break;
                     }

                     sb.append(c);
                     ++i;
                  }
               }

               return sb.toString();
            }
         }
      }
   }

   // Splits text into its top-level {...} objects by tracking brace depth
   public final List splitJsonObjects(String text) {
      List result = new ArrayList();
      int depth = 0;
      int start = -1;
      int i = 0;

      for(int length = text.length(); i < length; ++i) {
         char c = text.charAt(i);
         if (c == '{') {
            if (depth == 0) {
               start = i;
            }

            ++depth;
         } else if (c == '}') {
            --depth;
            if (depth == 0 && start >= 0) {
               String object = text.substring(start, i + 1);
               result.add(object);
               start = -1;
            }
         }
      }

      return result;
   }

   public EditTool(Context context, ShizukuHelper shell) {
      this.context = context;
      this.shell = shell;
      this.name = "edit";
      this.displayName = "Edit File";
      this.description = "Make precise text replacements in a file.\n\nUsage:\n- Replace specific code snippets without rewriting the entire file\n- Fix bugs by targeting only the erroneous lines\n- Fill in placeholders in a scaffold file (write skeleton → edit to fill)\n- Much more token-efficient than write for modifying existing files\n\nRules (aligned with OpenClaw):\n1. Each oldText must match a unique, non-overlapping region in the original file\n2. If two changes affect the same block or nearby lines, merge them into one edit\n3. Do not include large unchanged regions just to connect distant changes\n4. oldText is matched against the original file, not incrementally after prior edits\n5. Supports edits array for multiple replacements in a single call\n\nParameters:\n- path: File path\n- edits: Array of {oldText, newText} pairs (JSON array)\n  - oldText: Exact text to find (must be unique in file)\n  - newText: Replacement text\n\nExample:\n  edits: [{\"oldText\": \"const result = a + b\", \"newText\": \"const result = parseFloat(a) + parseFloat(b)\"}]";
      this.timeoutMs = 60000L;
      this.params = xi.p(new ToolParam[]{new ToolParam("path", "string", "文件路径", true, null, 16, null), new ToolParam("edits", "array", "替换数组 [{oldText, newText}]", true, null, 16, null)});
   }

   private static int byStartForShell(MatchInfo a, MatchInfo b) {
      return xj.d(a.getStart(), b.getStart());
   }

   private static int byStartDescendingForShell(MatchInfo a, MatchInfo b) {
      return xj.d(b.getStart(), a.getStart());
   }

   private static int byStartForFile(MatchInfo a, MatchInfo b) {
      return xj.d(a.getStart(), b.getStart());
   }

   private static int byStartDescendingForFile(MatchInfo a, MatchInfo b) {
      return xj.d(b.getStart(), a.getStart());
   }

   public static final class MatchInfo {
      public final int start;
      public final int length;
      public final int index;
      public final String oldText;
      public final String newText;

      public MatchInfo(int start, int length, int index, String oldText, String newText) {
         this.start = start;
         this.length = length;
         this.index = index;
         this.oldText = oldText;
         this.newText = newText;
      }

      public final int getStart() {
         return this.start;
      }

      public final int getLength() {
         return this.length;
      }

      public final int getIndex() {
         return this.index;
      }

      public final String getOldText() {
         return this.oldText;
      }

      public final String getNewText() {
         return this.newText;
      }

      @Override
      public String toString() {
         return "MatchInfo(start=" + this.start + ", length=" + this.length + ", index=" + this.index + ", oldText=" + this.oldText + ", newText=" + this.newText + ")";
      }

      @Override
      public int hashCode() {
         return ((((Integer.hashCode(this.start) * 31 + Integer.hashCode(this.length)) * 31 + Integer.hashCode(this.index)) * 31 + this.oldText.hashCode()) * 31 + this.newText.hashCode());
      }

      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof EditTool.MatchInfo) {
               EditTool.MatchInfo that = (EditTool.MatchInfo)other;
               if (this.start == that.start && this.length == that.length && this.index == that.index && Intrinsics.areEqual(this.oldText, that.oldText) && Intrinsics.areEqual(this.newText, that.newText)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }
}
