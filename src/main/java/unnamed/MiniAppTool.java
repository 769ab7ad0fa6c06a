/*
 * Exposes mini-app management as a tool. execute reads a string action from the argument map and
 * dispatches to the create, delete, read_data or list handler. Each handler reads its own string
 * arguments and returns an ApiResult. Every handler works through the shared MiniAppManager
 * singleton, which execute initialises first. Bad input and unknown actions come back as
 * ApiResult.Error values.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlin.text.Regex;

public final class MiniAppTool implements Tool {
   public final String toolName = "miniapp";
   public final String displayName = "小程序管理";
   public final long timeoutMillis = 30000L;
   /**
    * Only action is flagged as required. Each handler checks the other five itself, according to
    * the action.
    */
   public final List params = CollectionsKt.listOf(new ToolParam[]{new ToolParam("action", "string", "操作类型: list / create / read_data / delete", true, null, 16, null), new ToolParam("id", "string", "小程序 ID（create/read_data/delete 必填）", false, null, 16, null), new ToolParam("name", "string", "小程序名称（create 时必填）", false, null, 16, null), new ToolParam("description", "string", "小程序描述（create 时可选）", false, null, 16, null), new ToolParam("color", "string", "主题色，如 #4CAF50（create 时可选）", false, null, 16, null), new ToolParam("path", "string", "数据文件相对路径（read_data 时必填）", false, null, 16, null)});
   public final String description = "管理 FensaVio 小程序。\n\n操作：\n- list: 列出所有已安装小程序\n- create: 创建新小程序（创建目录和 manifest.json）\n- read_data: 读取小程序运行数据（JSON 格式）\n- delete: 删除小程序\n\n注意：创建小程序后，需要用 write 工具写入 index.html 和其他文件。\n\n示例：\n- miniapp {\"action\": \"list\"}\n- miniapp {\"action\": \"create\", \"id\": \"todo\", \"name\": \"待办事项\", \"description\": \"简单的待办清单\", \"color\": \"#4CAF50\"}\n- miniapp {\"action\": \"read_data\", \"id\": \"todo\", \"path\": \"records.json\"}\n- miniapp {\"action\": \"delete\", \"id\": \"todo\"}";

   @Override
   public long getTimeoutMs() {
      return this.timeoutMillis;
   }

   @Override
   public String getName() {
      return this.toolName;
   }

   @Override
   public Object execute(Map<String, ? extends Object> args, Continuation<? super ApiResult> continuation) {
      // This runs on every call, even before action is validated, so the manager is initialised
      // even when the call ends in an error.
      MiniAppManager.INSTANCE.init();
      Object value = args.get("action");
      String action;
      // An action that is present but not a string, such as a number, is treated as missing.
      if(value instanceof String) {
         action = (String)value;
      } else {
         action = null;
      }

      if(action == null) {
         return new ApiResult.Error("缺少 action 参数", 0, 2, null);
      } else {
         // Matching is exact and case-sensitive, so "List" falls through to the unknown-action
         // error.
         switch(action) {
         case "create":
            return this.createApp(args);
         case "delete":
            return this.deleteApp(args);
         case "read_data":
            return this.readData(args);
         case "list":
            return this.listApps();
         default:
            break;
         }

         return new ApiResult.Error("未知操作: " + action + "，支持: list / create / read_data / delete", 0, 2, null);
      }
   }

   @Override
   public String getDescription() {
      return this.description;
   }

   @Override
   public List<ToolParam> getParams() {
      return this.params;
   }

   /**
    * id is checked before name, so a call missing both reports only id. description defaults to
    * empty and color to a fixed hex value.
    */
   public final ApiResult createApp(Map args) {
      Object value = args.get("id");
      String id;
      if(value instanceof String) {
         id = (String)value;
      } else {
         id = null;
      }

      if(id == null) {
         return new ApiResult.Error("缺少 id 参数", 0, 2, null);
      } else {
         value = args.get("name");
         String name;
         if(value instanceof String) {
            name = (String)value;
         } else {
            name = null;
         }

         if(name == null) {
            return new ApiResult.Error("缺少 name 参数", 0, 2, null);
         } else {
            value = args.get("description");
            String appDescription;
            if(value instanceof String) {
               appDescription = (String)value;
            } else {
               appDescription = null;
            }

            if(appDescription == null) {
               appDescription = "";
            }

            value = args.get("color");
            String color;
            if(value instanceof String) {
               color = (String)value;
            } else {
               color = null;
            }

            if(color == null) {
               color = "#3B82F6";
            }

            Regex idPattern = new Regex("^[a-zA-Z0-9_-]+$");
            if(!idPattern.matches(id)) {
               return new ApiResult.Error("ID 只允许字母、数字、下划线、中划线", 0, 2, null);
            } else {
               // A null result from the manager is always reported as "already exists"; no other
               // reason is told apart.
               if(MiniAppManager.INSTANCE.createApp(id, name, appDescription, color) == null) {
                  return new ApiResult.Error("小程序已存在: " + id, 0, 2, null);
               } else {
                  String message = "已创建小程序「" + name + "」(id: " + id + ")\n目录: miniapps/" + id + "/\n\n开发步骤（推荐分步写入，避免截断）：\n1. write miniapps/" + id + "/index.html → 写入骨架（HTML结构 + 占位符）\n2. edit miniapps/" + id + "/index.html → 用 edits 替换占位符，填充CSS样式\n3. edit miniapps/" + id + "/index.html → 填充JS逻辑\n4. edit miniapps/" + id + "/index.html → 填充事件绑定\n\n如果出错，用 read 查看具体行，再用 edit 精准修复。";
                  return new ApiResult.Success(message, "小程序创建成功");
               }
            }
         }
      }
   }

   public final ApiResult deleteApp(Map args) {
      Object value = args.get("id");
      String id;
      if(value instanceof String) {
         id = (String)value;
      } else {
         id = null;
      }

      if(id == null) {
         return new ApiResult.Error("缺少 id 参数", 0, 2, null);
      } else {
         // The manager's boolean is the only signal, so false covers both a missing app and a
         // failed deletion.
         return MiniAppManager.INSTANCE.deleteApp(id)?new ApiResult.Success(null, "已删除小程序: " + id):new ApiResult.Error("小程序不存在或删除失败: " + id, 0, 2, null);
      }
   }

   /**
    * Builds one numbered line per app, joins them with newlines and adds a count summary. An empty
    * list instead gets a hint to use create.
    */
   public final ApiResult listApps() {
      List apps = MiniAppManager.INSTANCE.getApps();
      if(apps.isEmpty()) {
         return new ApiResult.Success(null, "当前没有小程序。用 create 创建新小程序。");
      }

      Collection lines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
      Iterator iterator = apps.iterator();
      int index = 0;
      while(iterator.hasNext()) {
         Object item = iterator.next();
         int number = index + 1;
         // Throws if the int counter has wrapped negative, so no negative number is ever printed.
         if(index < 0) {
            CollectionsKt.throwIndexOverflow();
         }

         MiniAppInfo app = (MiniAppInfo)item;
         lines.add(number + ". " + app.getName() + " (id: " + app.getId() + ", v" + app.getVersion() + ")"
               + (app.getDescription().length() > 0 ? " - " + app.getDescription() : ""));
         index = number;
      }

      // A limit of -1 means no truncation, so every line appears and the "..." marker is never
      // used.
      String text = CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null);
      return new ApiResult.Success(text, "共 " + apps.size() + " 个小程序");
   }

   public final ApiResult readData(Map args) {
      Object value = args.get("id");
      String id;
      if(value instanceof String) {
         id = (String)value;
      } else {
         id = null;
      }

      if(id == null) {
         return new ApiResult.Error("缺少 id 参数", 0, 2, null);
      } else {
         value = args.get("path");
         String path;
         if(value instanceof String) {
            path = (String)value;
         } else {
            path = null;
         }

         if(path == null) {
            return new ApiResult.Error("缺少 path 参数", 0, 2, null);
         } else {
            MiniAppManager manager = MiniAppManager.INSTANCE;
            MiniAppInfo app = manager.findApp(id);
            if(app == null) {
               return new ApiResult.Error("小程序不存在: " + id, 0, 2, null);
            } else {
               File dataDir = manager.getDataDir(app);
               File dataFile = new File(dataDir, path);
               // Rejects a path that resolves outside the data directory, such as "../other/x".
               if(!isWithinDir(dataDir, dataFile)) {
                  return new ApiResult.Error("路径超出数据目录: " + path, 0, 2, null);
               }

               // A missing file is returned as a Success with a note and no content, not as an
               // Error.
               if(!dataFile.exists()) {
                  return new ApiResult.Success(null, "数据文件不存在: " + path);
               }

               ApiResult result;
               try {
                  // The file is read as UTF-8. Any exception becomes an Error that carries its
                  // message; for example, a path naming the data directory itself passes the check
                  // but fails here.
                  String content = FilesKt.readText(dataFile, kotlin.text.Charsets.UTF_8);
                  result = new ApiResult.Success(content, "读取 " + path + " 成功");
               } catch (Exception e) {
                  result = new ApiResult.Error("读取失败: " + e.getMessage(), 0, 2, null);
               }

               return result;
            }
         }
      }
   }

   /**
    * Compares canonical paths, which resolve ".." segments and symbolic links, so the file's real
    * location decides the result.
    */
   private static boolean isWithinDir(File baseDir, File file) {
      try {
         String basePath = baseDir.getCanonicalPath();
         String filePath = file.getCanonicalPath();
         // The trailing separator stops sibling prefixes from matching. With base /data/app, the
         // path /data/app2/x does not start with /data/app/ and is rejected. The base itself is
         // accepted.
         String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         return filePath.equals(basePath) || filePath.startsWith(prefix);
      } catch (IOException e) {
         return false;
      }
   }
}
