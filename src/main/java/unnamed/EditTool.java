/*
 * Applies exact-text replacements to a file as a tool call: execute checks the path and edits
 * arguments, parseEdits turns edits into (oldText, newText) pairs, and resolvePath maps the path
 * to a File. It then hands off to applyToFile, which edits the file directly, or to applyViaShell,
 * which reads and writes through the privileged shell when the file can't be reached. Both apply
 * methods share one algorithm: every oldText must occur exactly once in the original content,
 * matches are sorted and checked for overlap, and all replacements are spliced in from the end
 * before a single write. Nothing is written unless every edit is valid, and the result reports the
 * line each edit started on.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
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
   /**
    * Upper bound for one call in milliseconds, set to 60000 in the constructor.
    */
   public final long timeoutMs;
   public final List params;
   public final Context context;
   /**
    * Privileged shell for files the app can't open; it may be null, and then only directly
    * reachable files can be edited.
    */
   public final ShizukuHelper shell;

      public ToolSchema getInputSchema() {
      return Tool.super.toSchema();
   }

      public String getExample() {
      return Tool.super.describe();
   }

      public List validateParams(Map params) {
      return Tool.super.validate(params);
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
   public Object execute(Map params, kotlin.coroutines.Continuation completion) {
      // path must be a String; absence or any other type is treated as a missing argument.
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
            // parseEdits returns an empty list both when there are no edits and when they are
            // malformed, so this one check covers both cases.
            List edits = this.parseEdits(editsRaw);
            if (edits.isEmpty()) {
               return new ApiResult.Error("edits 数组为空或格式错误，需要 [{oldText, newText}]", 0, 2, null);
            } else {
               File file = this.resolvePath(path);
               // A missing file is never created: each branch below either finds an existing file
               // or returns an error, except the shell branch, which leaves the check to cat.
               if (!file.exists()) {
                  // Paths under shared storage are retried as the literal path before an error is
                  // reported.
                  if (kotlin.text.StringsKt.startsWith(path, "/sdcard/", false) || kotlin.text.StringsKt.startsWith(path, "/storage/emulated/", false)) {
                     File directFile = new File(path);
                     if (!directFile.exists()) {
                        return new ApiResult.Error("文件不存在: " + path, 0, 2, null);
                     }

                     file = directFile;
                  } else {
                     // Files outside the app's reach are edited through the privileged shell
                     if (this.shell != null && this.shell.isShizukuAvailable()) {
                        // The shell receives the caller's path as given, not the resolved File.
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

   /**
    * Follows the same steps as applyToFile but reads with cat and writes back by copying a temp
    * file. The shell is checked again here, so a null or unavailable shell gives an error rather
    * than a failed call.
    */
   public final ApiResult applyViaShell(String path, List edits) {
      ShizukuHelper s = this.shell;
      if (s != null && s.isShizukuAvailable()) {
         // Wraps the path in single quotes and turns each embedded quote into '\'' (close, escaped
         // quote, reopen), so it's becomes 'it'\''s' and the shell sees one literal argument.
         String quotedPath = "'" + path.replace("'", "'\\''") + "'";
         ShizukuHelper.CommandResult readResult = s.executeCommand("cat " + quotedPath, 30000L);
         if (!readResult.isSuccess()) {
            return new ApiResult.Error("Shell 读取失败: " + readResult.getStderr(), 0, 2, null);
         } else {
            String content = readResult.getStdout();
            List replacements = new ArrayList();
            List errors = new ArrayList();
            // index counts edits in input order, so messages and details name the caller's
            // edits[i] positions even after sorting.
            Iterator iterator = edits.iterator();

            int matches = 0;
            while(iterator.hasNext()) {
               int index = matches++;
               Pair edit = (Pair)iterator.next();
               String oldText = (String)edit.getFirst();
               String newText = (String)edit.getSecond();
               // An empty oldText would match at every offset, so it is rejected before any
               // search.
               if (oldText.length() == 0) {
                  errors.add("edits[" + index + "]: oldText 不能为空");
               } else {
                  // indexesOf counts overlapping hits, so oldText "aa" in "aaa" gives offsets 0
                  // and 1 and is reported as not unique.
                  List indexes = this.indexesOf(content, oldText);
                  if (indexes.isEmpty()) {
                     errors.add("edits[" + index + "]: oldText 在文件中未找到");
                  } else if (indexes.size() > 1) {
                     errors.add("edits[" + index + "]: oldText 匹配到 " + indexes.size() + " 处，必须唯一匹配");
                  } else {
                     // Offsets point into the original content; no edit ever sees the output of
                     // another.
                     replacements.add(new MatchInfo((Integer)indexes.get(0), oldText.length(), index, oldText, newText));
                  }
               }
            }

            // Errors from all edits are gathered first, so one failed call reports every invalid
            // edit and nothing is written.
            if (!errors.isEmpty()) {
               return new ApiResult.Error("编辑失败:\n" + kotlin.collections.CollectionsKt.joinToString(errors, "\n", "", "", -1, "...", null), 0, 2, null);
            } else {
               if (replacements.size() > 1) {
                  // In ascending start order an overlap can only occur between neighbours, so the
                  // loop below needs to compare only adjacent pairs.
                  kotlin.collections.CollectionsKt.sortWith(replacements, (Comparator<MatchInfo>) EditTool::byStartForShell);
               }

               matches = 0;

               // Example: prev at 10 with length 5 covers 10..14; curr at 14 overlaps and fails,
               // while curr at 15 only touches it and passes. Two identical oldTexts share one
               // start and always fail here.
               for(int last = replacements.size() - 1; matches < last; ++matches) {
                  MatchInfo prev = (MatchInfo)replacements.get(matches);
                  MatchInfo curr = (MatchInfo)replacements.get(matches + 1);
                  if (prev.getStart() + prev.getLength() > curr.getStart()) {
                     return new ApiResult.Error("edits[" + prev.getIndex() + "] 和 edits[" + curr.getIndex() + "] 的 oldText 重叠，请合并为一个 edit", 0, 2, null);
                  }
               }

               // Replace from the end so earlier offsets stay valid
               StringBuilder builder = new StringBuilder(content);
               Iterable ordered = kotlin.collections.CollectionsKt.sortedWith(replacements, (Comparator<MatchInfo>) EditTool::byStartDescendingForShell);
               Iterator matchIterator = ordered.iterator();

               while(matchIterator.hasNext()) {
                  MatchInfo match = (MatchInfo)matchIterator.next();
                  builder.replace(match.getStart(), match.getStart() + match.getLength(), match.getNewText());
               }

               String result = builder.toString();
               File cacheDir = this.context.getExternalCacheDir();
               // The temp file goes in the external cache when there is one, otherwise in the
               // internal cache; its name carries the current time in milliseconds.
               File tempFile = new File(cacheDir != null ? cacheDir : this.context.getCacheDir(), "temp_edit_" + System.currentTimeMillis());
               kotlin.io.FilesKt.writeText(tempFile, result, kotlin.text.Charsets.UTF_8);
               // The shell copies the temp file over the target, replacing the target's whole
               // content with the edited text.
               ShizukuHelper.CommandResult writeResult = s.executeCommand("cp " + tempFile.getAbsolutePath() + " " + quotedPath, 30000L);
               // The temp file is removed whether or not the copy succeeded.
               tempFile.delete();
               if (!writeResult.isSuccess()) {
                  return new ApiResult.Error("Shell 写回失败: " + writeResult.getStderr(), 0, 2, null);
               } else {
                  Collection destination = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(replacements, 10));
                  Iterator detailIterator = replacements.iterator();

                  while(detailIterator.hasNext()) {
                     MatchInfo match = (MatchInfo)detailIterator.next();
                     // Line numbers come from the original content: the newlines before the match
                     // plus one, so a match after two newlines is reported as L3.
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

                  String details = kotlin.collections.CollectionsKt.joinToString(destination, "; ", "", "", -1, "...", null);
                  // The data map holds the count of applied edits and the joined details, which
                  // here give line numbers only.
                  return new ApiResult.Success(kotlin.collections.MapsKt.mapOf(new Pair[]{kotlin.TuplesKt.to("applied", replacements.size()), kotlin.TuplesKt.to("details", details)}), "已应用 " + replacements.size() + " 个编辑(Shell): " + details);
               }
            }
         }
      } else {
         return new ApiResult.Error("需要 Shell 权限才能编辑: " + path, 0, 2, null);
      }
   }

   /**
    * Reads the whole file as UTF-8 and applies the same validation and splicing as applyViaShell,
    * then writes the result back in place with one writeText call.
    */
   public final ApiResult applyToFile(File file, List edits, String path) {
      String content = kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
      List replacements = new ArrayList();
      List errors = new ArrayList();
      Iterator iterator = edits.iterator();

      int matches = 0;
      while(iterator.hasNext()) {
         int index = matches++;
         Pair edit = (Pair)iterator.next();
         String oldText = (String)edit.getFirst();
         String newText = (String)edit.getSecond();
         if (oldText.length() == 0) {
            errors.add("edits[" + index + "]: oldText 不能为空");
         } else {
            List indexes = this.indexesOf(content, oldText);
            if (indexes.isEmpty()) {
               errors.add("edits[" + index + "]: oldText 在文件中未找到");
            } else if (indexes.size() > 1) {
               // Unlike the shell variant, this message also asks the caller to add surrounding
               // context to make oldText unique.
               errors.add("edits[" + index + "]: oldText 匹配到 " + indexes.size() + " 处，必须唯一匹配。请扩大 oldText 上下文使其唯一");
            } else {
               replacements.add(new MatchInfo((Integer)indexes.get(0), oldText.length(), index, oldText, newText));
            }
         }
      }

      // A validation failure returns before any write, so the file stays unchanged.
      if (!errors.isEmpty()) {
         return new ApiResult.Error("编辑失败:\n" + kotlin.collections.CollectionsKt.joinToString(errors, "\n", "", "", -1, "...", null), 0, 2, null);
      } else {
         if (replacements.size() > 1) {
            kotlin.collections.CollectionsKt.sortWith(replacements, (Comparator<MatchInfo>) EditTool::byStartForFile);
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
         // A sorted copy is used so that replacements stays in ascending order for the details
         // built below.
         Iterable ordered = kotlin.collections.CollectionsKt.sortedWith(replacements, (Comparator<MatchInfo>) EditTool::byStartDescendingForFile);
         Iterator matchIterator = ordered.iterator();

         while(matchIterator.hasNext()) {
            MatchInfo match = (MatchInfo)matchIterator.next();
            builder.replace(match.getStart(), match.getStart() + match.getLength(), match.getNewText());
         }

         String result = builder.toString();
         // Written as UTF-8 to match the read.
         kotlin.io.FilesKt.writeText(file, result, kotlin.text.Charsets.UTF_8);
         Collection destination = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(replacements, 10));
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

            // Example detail: edits[0]: L3 (5 chars → 8 chars); the lengths count Java chars, not
            // bytes.
            destination.add("edits[" + match.getIndex() + "]: L" + (line + 1) + " (" + match.getOldText().length() + " chars → " + match.getNewText().length() + " chars)");
         }

         String details = kotlin.collections.CollectionsKt.joinToString(destination, "; ", "", "", -1, "...", null);
         return new ApiResult.Success(kotlin.collections.MapsKt.mapOf(new Pair[]{kotlin.TuplesKt.to("applied", replacements.size()), kotlin.TuplesKt.to("details", details)}), "已应用 " + replacements.size() + " 个编辑: " + details);
      }
   }

   // All start offsets of sub in s, overlapping occurrences included
   public final List indexesOf(String s, String sub) {
      List result = new ArrayList();
      int start = 0;

      while(true) {
         // The search resumes one char after each hit, not after the whole match, which is why
         // overlapping occurrences are all found.
         start = kotlin.text.StringsKt.indexOf(s, sub, start, false);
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
      if (kotlin.text.StringsKt.startsWith(pathArg, "fensavio://", false)) {
         String relative = kotlin.text.StringsKt.removePrefix(pathArg, "fensavio://");
         resolved = WorkspaceManager.INSTANCE.resolveWorkspaceFile(relative);
      } else if (kotlin.text.StringsKt.startsWith(pathArg, "/", false)) {
         resolved = new File(pathArg);
      } else {
         File candidate;
         Iterator iterator;
         if (kotlin.text.StringsKt.startsWith(pathArg, "workspace/", false)) {
            resolved = WorkspaceManager.INSTANCE.resolveWorkspaceFile(pathArg);
         } else {
            // Matched by prefix and placed under workspace/, so memory/x.md becomes
            // workspace/memory/x.md.
            List workspaceRoot = kotlin.collections.CollectionsKt.listOf(new String[]{"memory/", "sessions/", "skills/", "AGENTS.md", "SOUL.md", "USER.md", "IDENTITY.md", "TOOLS.md", "HEARTBEAT.md", "BOOTSTRAP.md", "MEMORY.md"});
            // These prefixes are resolved as given, without adding workspace/.
            List configPrefixes = kotlin.collections.CollectionsKt.listOf(new String[]{"config/", "cron/", "media/", "token-usage/", ".fensavio/"});
            boolean matched;
            if (workspaceRoot != null && !workspaceRoot.isEmpty()) {
               matched = false;
               iterator = workspaceRoot.iterator();

               while(iterator.hasNext()) {
                  Object element = iterator.next();
                  String prefix = (String)element;
                  if (kotlin.text.StringsKt.startsWith(pathArg, prefix, false)) {
                     matched = true;
                     break;
                  }
               }
            } else {
               matched = false;
            }

            if (matched) {
               return WorkspaceManager.INSTANCE.resolveWorkspaceFile("workspace/" + pathArg);
            } else if (configPrefixes != null && !configPrefixes.isEmpty()) {
               matched = false;
               iterator = configPrefixes.iterator();

               while(iterator.hasNext()) {
                  Object element = iterator.next();
                  String prefix = (String)element;
                  if (kotlin.text.StringsKt.startsWith(pathArg, prefix, false)) {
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
               // Any other path tries workspace/<path> first, then the bare path. If neither
               // exists the workspace/ candidate is returned, so notes/a.txt falls back to
               // workspace/notes/a.txt and the caller's existence check decides what happens next.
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

   /**
    * Accepts a JSONArray, a List or a String; any other type gives an empty list. For a JSONArray,
    * or a List with a bad Map or an item of another type, one malformed item discards every pair,
    * so parsing is all or nothing.
    */
   public final List parseEdits(Object editsRaw) {
      List result = new ArrayList();
      if (editsRaw instanceof JSONArray) {
         int j = 0;

         for(int count = ((JSONArray)editsRaw).length(); j < count; ++j) {
            try {
               // getJSONObject and getString throw on a non-object item or a missing key; the
               // catch logs the position and returns an empty list.
               JSONObject obj = ((JSONArray)editsRaw).getJSONObject(j);
               result.add(kotlin.TuplesKt.to(obj.getString("oldText"), obj.getString("newText")));
            } catch (Exception e) {
               String message = String.valueOf(e.getMessage());
               System.out.println((Object)("[EditTool] 解析 JSONArray 项[" + j + "]失败: " + message));
               return new ArrayList();
            }
         }
      } else if (editsRaw instanceof List) {
         for (Object it : (List)editsRaw) {
            if (it instanceof Map) {
               Object oldValue = ((Map)it).get("oldText");
               String oldText = oldValue instanceof String ? (String)oldValue : null;
               // Both keys must hold Strings; a missing key or another type, such as a number,
               // drops every pair.
               if (oldText == null) {
                  return new ArrayList();
               }

               Object newValue = ((Map)it).get("newText");
               String newText = newValue instanceof String ? (String)newValue : null;
               if (newText == null) {
                  return new ArrayList();
               }

               result.add(kotlin.TuplesKt.to(oldText, newText));
               continue;
            }

            // A string item is parsed as a whole array text; if it fails to parse it adds nothing,
            // rather than clearing result.
            if (it instanceof String) {
               List parsed = this.parseEditsText((String)it);
               result.addAll((Collection)parsed);
               continue;
            }

            // Any item that is neither a Map nor a String drops every pair.
            return new ArrayList();
         }
      } else if (editsRaw instanceof String) {
         // A string argument goes through the hand-written scanner in parseEditsText, not through
         // org.json.
         List parsed = this.parseEditsText((String)editsRaw);
         result.addAll((Collection)parsed);
      }

      return result;
   }

   /**
    * Parses text shaped like [{...}, {...}] by trimming it, requiring brackets at both ends,
    * splitting the body into top-level objects and taking oldText and newText from each.
    * Unbracketed text or an empty array gives an empty list, and an object missing either key
    * discards all pairs.
    */
   public final List parseEditsText(String raw) {
      List result = new ArrayList();

      try {
         String trimmed = kotlin.text.StringsKt.trim((CharSequence) raw).toString();
         if (kotlin.text.StringsKt.startsWith(trimmed, "[", false) && kotlin.text.StringsKt.endsWith(trimmed, "]", false)) {
            String body = trimmed.substring(1, trimmed.length() - 1);
            String inner = kotlin.text.StringsKt.trim((CharSequence) body).toString();
            if (inner.length() == 0) {
               return result;
            }

            Iterator iterator = this.splitJsonObjects(inner).iterator();

            while(iterator.hasNext()) {
               Object objStr = iterator.next();
               String oldText = this.extractJsonString((String)objStr, "oldText");
               if (oldText == null) {
                  return new ArrayList();
               }

               String newText = this.extractJsonString((String)objStr, "newText");
               if (newText == null) {
                  return new ArrayList();
               }

               result.add(kotlin.TuplesKt.to(oldText, newText));
            }
         }
      } catch (Exception e) {
      }

      // An exception is swallowed, and the pairs collected before it are returned.
      return result;
   }

   // Reads the string value of key from loosely formatted JSON, unescaping \" \n \t and \\
   public final String extractJsonString(String json, String key) {
      String searchKey = "\"" + key + "\"";
      // Only the first occurrence of the quoted key is used, and the value is read after the first
      // colon that follows it.
      int keyIdx = kotlin.text.StringsKt.indexOf(json, searchKey, 0, false);
      if (keyIdx < 0) {
         return null;
      } else {
         String afterKey = json.substring(keyIdx + searchKey.length());
         int colonIdx = kotlin.text.StringsKt.indexOf(afterKey, ':', 0, false);
         if (colonIdx < 0) {
            return null;
         } else {
            String afterColon = kotlin.text.StringsKt.trim((CharSequence) afterKey.substring(colonIdx + 1)).toString();
            // Values that aren't strings, such as numbers or null, give null.
            if (!kotlin.text.StringsKt.startsWith(afterColon, "\"", false)) {
               return null;
            } else {
               StringBuilder sb = new StringBuilder();
               int i = 1;

               while(i < afterColon.length()) {
                  char c = afterColon.charAt(i);
                  // A backslash consumes the next char: \\ \n \t and \" are mapped, and any other
                  // escape keeps only its second char, so \/ yields /.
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
                     // An unescaped quote ends the value, as does a backslash that is the last
                     // char. Example: "a\"b" gives a"b.
                     if (c == '"' || c == '\\') {
                        break;
                     }

                     sb.append(c);
                     ++i;
                  }
               }

               // If no closing quote is found, everything after the opening quote is returned.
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
      boolean inString = false;
      boolean escaped = false;

      for(int length = text.length(); i < length; ++i) {
         char c = text.charAt(i);
         // Tracking quotes keeps braces inside string values from changing the depth, so {"a":"}"}
         // stays one object.
         if (inString) {
            // escaped makes the char after a backslash, such as a quote, stay inside the string.
            if (escaped) {
               escaped = false;
            } else if (c == '\\') {
               escaped = true;
            } else if (c == '"') {
               inString = false;
            }
         } else if (c == '"') {
            inString = true;
         } else if (c == '{') {
            if (depth == 0) {
               start = i;
            }

            ++depth;
         } else if (c == '}') {
            --depth;
            if (depth == 0 && start >= 0) {
               // Only the span from the opening brace to its matching close is copied; commas and
               // spaces between objects are dropped.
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
      // The usage text for callers; its rules match what the apply methods enforce: each oldText
      // must be unique and non-overlapping and is matched against the original file.
      this.description = "Make precise text replacements in a file.\n\nUsage:\n- Replace specific code snippets without rewriting the entire file\n- Fix bugs by targeting only the erroneous lines\n- Fill in placeholders in a scaffold file (write skeleton → edit to fill)\n- Much more token-efficient than write for modifying existing files\n\nRules (aligned with OpenClaw):\n1. Each oldText must match a unique, non-overlapping region in the original file\n2. If two changes affect the same block or nearby lines, merge them into one edit\n3. Do not include large unchanged regions just to connect distant changes\n4. oldText is matched against the original file, not incrementally after prior edits\n5. Supports edits array for multiple replacements in a single call\n\nParameters:\n- path: File path\n- edits: Array of {oldText, newText} pairs (JSON array)\n  - oldText: Exact text to find (must be unique in file)\n  - newText: Replacement text\n\nExample:\n  edits: [{\"oldText\": \"const result = a + b\", \"newText\": \"const result = parseFloat(a) + parseFloat(b)\"}]";
      this.timeoutMs = 60000L;
      this.params = kotlin.collections.CollectionsKt.listOf(new ToolParam[]{new ToolParam("path", "string", "文件路径", true, null, 16, null), new ToolParam("edits", "array", "替换数组 [{oldText, newText}]", true, null, 16, null)});
   }

   /**
    * Ascending start order, used before the overlap check.
    */
   private static int byStartForShell(MatchInfo a, MatchInfo b) {
      return kotlin.comparisons.ComparisonsKt.compareValues(a.getStart(), b.getStart());
   }

   /**
    * Descending start order, used for splicing so later regions are replaced first.
    */
   private static int byStartDescendingForShell(MatchInfo a, MatchInfo b) {
      return kotlin.comparisons.ComparisonsKt.compareValues(b.getStart(), a.getStart());
   }

   /**
    * Same two orderings as the shell comparators above, used by applyToFile.
    */
   private static int byStartForFile(MatchInfo a, MatchInfo b) {
      return kotlin.comparisons.ComparisonsKt.compareValues(a.getStart(), b.getStart());
   }

   private static int byStartDescendingForFile(MatchInfo a, MatchInfo b) {
      return kotlin.comparisons.ComparisonsKt.compareValues(b.getStart(), a.getStart());
   }

   /**
    * One validated edit: start is its offset in the original content, length is the length of
    * oldText, and index is its position in the caller's edits list for messages. equals and
    * hashCode cover all five fields.
    */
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
