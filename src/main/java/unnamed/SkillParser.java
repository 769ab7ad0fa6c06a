/*
 * Turns skill definition text into Skill objects; the text must open with a frontmatter block
 * between two "---" lines, followed by a free-form body. parseFile reads a file as UTF-8 and hands
 * it to parseContent. parseContent splits the text with parseSkillMd, takes name, description and
 * optional metadata from parseFrontmatter, and builds the Skill. Both entry points log any
 * exception and return a Kotlin Result failure object in place of the Skill. Metadata is JSON
 * parsed with org.json by parseMetadata and the helpers below it, and no state is kept between
 * calls.
 */
package unnamed;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SkillParser {
   public static final Companion Companion = new Companion(null);

   /**
    * Only the first line may open the block. The closing "---" is searched from the second line
    * on, and end becomes -1 if none is found.
    */
   public final Pair parseSkillMd(String text) {
      List lines = StringsKt.lines(text);
      if (!lines.isEmpty() && Intrinsics.areEqual(StringsKt.trim((String)lines.get(0)).toString(), "---")) {
         int count = lines.size();
         int end = 1;

         while (true) {
            if (end >= count) {
               end = -1;
               break;
            }

            if (Intrinsics.areEqual(StringsKt.trim((String)lines.get(end)).toString(), "---")) {
               break;
            }

            ++end;
         }

         if (end == -1) {
            throw new IllegalArgumentException("Invalid SKILL.md: missing frontmatter end");
         } else {
            // Example: the lines "---", "name: a", "---", "", "Hi" give end 2, frontmatter "name:
            // a" and body "Hi" once the blank line is trimmed away. The frontmatter keeps its
            // spacing; only the body is trimmed.
            String frontmatter = CollectionsKt.joinToString(lines.subList(1, end), "\n", "", "", -1, "...", null);
            int bodyStart = end + 1;
            String body;
            // A closing "---" on the last line leaves an empty body.
            if (bodyStart < lines.size()) {
               body = StringsKt.trim(CollectionsKt.joinToString(lines.subList(bodyStart, lines.size()), "\n", "", "", -1, "...", null)).toString();
            } else {
               body = "";
            }

            return new Pair(frontmatter, body);
         }
      } else {
         throw new IllegalArgumentException("Invalid SKILL.md: missing frontmatter start");
      }
   }

   public final Object parseContent(String content, SkillLocation location, String filePath) {
      Object result;
      try {
         Pair sections = this.parseSkillMd(content);
         String frontmatter = (String)sections.getFirst();
         String body = (String)sections.getSecond();
         Triple fields = this.parseFrontmatter(frontmatter);
         String name = (String)fields.getFirst();
         String description = (String)fields.getSecond();
         SkillMetadata metadata = (SkillMetadata)fields.getThird();
         // The Skill keeps both the trimmed body and the full original content.
         result = new Skill(name, description, metadata, body, content, location, filePath, null, 128, null);
      } catch (Exception e) {
         Log.e("SkillParser", "Failed to parse skill content", (Throwable)e);
         // Any exception, including the IllegalArgumentException from the format checks, becomes a
         // failure value that callers must unwrap as a Kotlin Result.
         result = ResultKt.createFailure((Throwable)e);
      }

      return result;
   }

   public final Object parseFile(File file, SkillLocation location) {
      Object result;
      try {
         String content = FilesKt.readText(file, Charsets.UTF_8);
         // The Skill records the absolute path, while the log message below uses file.getPath().
         String path = file.getAbsolutePath();
         result = this.parseContent(content, location, path);
      } catch (Exception e) {
         // Only reading the file or resolving its path can throw here, since parseContent already
         // turns its own errors into a failure value.
         StringBuilder message = new StringBuilder();
         message.append("Failed to parse skill file: ");
         message.append(file.getPath());
         Log.e("SkillParser", message.toString(), (Throwable)e);
         result = ResultKt.createFailure((Throwable)e);
      }

      return result;
   }

   /**
    * Scans the frontmatter line by line. Keys must start the trimmed line and are case-sensitive,
    * and a repeated key overwrites the earlier value.
    */
   public final Triple parseFrontmatter(String text) {
      List lines = StringsKt.lines(text);
      String name = null;
      String description = null;
      SkillMetadata metadata = null;

      for(int index = 0; index < lines.size(); ++index) {
         String line = StringsKt.trim((String)lines.get(index)).toString();
         if (line.length() != 0) {
            String value;
            if (StringsKt.startsWith(line, "name:", false)) {
               value = line.substring(5);
               // Example: name: "my-skill" becomes my-skill, because whitespace is trimmed, then
               // double quotes, then single quotes are stripped from both ends.
               name = StringsKt.trim(StringsKt.trim(StringsKt.trim(value).toString(), '"'), '\'');
            } else if (StringsKt.startsWith(line, "description:", false)) {
               value = line.substring(12);
               description = StringsKt.trim(StringsKt.trim(StringsKt.trim(value).toString(), '"'), '\'');
            } else if (StringsKt.startsWith(line, "metadata:", false)) {
               // Only lines after the metadata: line are collected; text on that same line after
               // the colon is not part of the JSON.
               StringBuilder json = new StringBuilder();
               int seenOpenBrace = 0;

               // skip blank lines after the "metadata:" line
               do {
                  ++index;
                  if (index >= lines.size()) {
                     break;
                  }
               } while (StringsKt.trim((String)lines.get(index)).toString().length() == 0);

               int depth = 0;

               // collect lines until the opened braces are balanced again
               for(; index < lines.size(); ++index) {
                  // Lines are trimmed and joined with no separator, and every brace is counted,
                  // including braces inside JSON strings.
                  value = StringsKt.trim((String)lines.get(index)).toString();
                  int length = value.length();

                  for(int pos = 0; pos < length; ++pos) {
                     char ch = value.charAt(pos);
                     if (ch == '{') {
                        seenOpenBrace = 1;
                        ++depth;
                     } else if (ch == '}') {
                        --depth;
                     }
                  }

                  json.append(value);
                  // Collection stops on the line where the first opened brace is closed again.
                  // Without any brace, it runs to the end of the frontmatter.
                  if (seenOpenBrace != 0 && depth == 0) {
                     ++index;
                     break;
                  }
               }

               value = json.toString();
               metadata = this.parseMetadata(value);
               // index now points past the collected lines, and stepping back one lets the outer
               // loop's increment land on the first unread line.
               --index;
            }
         }
      }

      // The name check runs first, so a block missing both fields reports the missing name.
      if (name != null) {
         if (description != null) {
            return new Triple(name, description, metadata);
         } else {
            throw new IllegalArgumentException("Invalid SKILL.md: missing 'description' field");
         }
      } else {
         throw new IllegalArgumentException("Invalid SKILL.md: missing 'name' field");
      }
   }

   /**
    * Returns null instead of throwing in three cases: the text is not an object, it has neither a
    * fensavio nor an openclaw object, or parsing fails. A failure is only logged as a warning.
    */
   public final SkillMetadata parseMetadata(String text) {
      SkillMetadata fields;
      try {
         // The metadata: prefix is removed in case it is still present, and any text not starting
         // with "{" counts as no metadata.
         String json = StringsKt.trim(StringsKt.removePrefix(text, "metadata:")).toString();
         if (json.length() == 0 || !StringsKt.startsWith(json, "{", false)) {
            return null;
         }

         JSONObject root = new JSONObject(json);
         // fensavio takes precedence. openclaw is read only when fensavio yields no object.
         JSONObject skillJson = root.optJSONObject("fensavio");
         if (skillJson == null) {
            skillJson = root.optJSONObject("openclaw");
            if (skillJson == null) {
               return null;
            }
         }

         String emoji = skillJson.optString("emoji", (String)null);
         String category = skillJson.optString("category", (String)null);
         // An exception from parseStringList or parseRequirements reaches the catch below and
         // drops all metadata. Install and related-app entries, by contrast, fail one by one.
         List keywords = this.parseStringList(skillJson.optJSONArray("keywords"));
         List relatedApps = this.parseRelatedApps(skillJson.optJSONArray("related_apps"));
         Requirements requirements = this.parseRequirements(skillJson.optJSONObject("requires"));
         String homepage = skillJson.optString("homepage", (String)null);
         // The three flags are tri-state: each stays null unless its key is present, so an absent
         // key differs from false. Example: no "always" key gives null, while "always": false
         // gives FALSE.
         boolean flag = skillJson.optBoolean("user_invocable", true);
         Boolean userInvocable;
         if (skillJson.has("user_invocable")) {
            userInvocable = flag;
         } else {
            userInvocable = null;
         }

         boolean disableFlag = skillJson.optBoolean("disable_model_invocation", false);
         Boolean disableModelInvocation;
         if (skillJson.has("disable_model_invocation")) {
            disableModelInvocation = disableFlag;
         } else {
            disableModelInvocation = null;
         }

         flag = skillJson.optBoolean("always", false);
         Boolean always;
         if (skillJson.has("always")) {
            always = flag;
         } else {
            always = null;
         }

         List os = this.parseStringList(skillJson.optJSONArray("os"));
         String primaryEnv = skillJson.optString("primary_env", (String)null);
         List install = this.parseInstallSpecs(skillJson.optJSONArray("install"));
         fields = new SkillMetadata(emoji, category, keywords, relatedApps, requirements, homepage, userInvocable, disableModelInvocation, always, os, primaryEnv, install);
      } catch (Exception e) {
         StringBuilder message = new StringBuilder();
         message.append("Failed to parse metadata JSON: ");
         message.append(e.getMessage());
         Log.w("SkillParser", message.toString());
         fields = null;
      }

      return fields;
   }

   /**
    * Each item is parsed on its own, and a failing item is logged and skipped, so three items with
    * a bad second one yield a list of two. A null array gives null.
    */
   public final List parseInstallSpecs(JSONArray array) {
      if (array == null) {
         return null;
      } else {
         ArrayList specs = new ArrayList();
         int count = array.length();

         for(int index = 0; index < count; ++index) {
            try {
               JSONObject item = array.getJSONObject(index);
               String id = item.optString("id", (String)null);
               String kind = item.optString("kind", (String)null);
               String formula = item.optString("formula", (String)null);
               List bins = this.parseStringList(item.optJSONArray("bins"));
               String label = item.optString("label", (String)null);
               String url = item.optString("url", (String)null);
               specs.add(new InstallSpec(id, kind, formula, bins, label, url));
            } catch (Exception e) {
               StringBuilder message = new StringBuilder();
               message.append("Failed to parse install spec: ");
               message.append(e.getMessage());
               Log.w("SkillParser", message.toString());
            }
         }

         return specs;
      }
   }

   public final List parseRelatedApps(JSONArray array) {
      if (array == null) {
         return null;
      } else {
         ArrayList apps = new ArrayList();
         int count = array.length();

         for(int index = 0; index < count; ++index) {
            try {
               JSONObject item = array.getJSONObject(index);
               AppIntegrationType type;
               // Only the exact type "delegation" selects DELEGATION; a missing or any other type
               // means GUI_AUTOMATION.
               if (Intrinsics.areEqual(item.optString("type", "gui_automation"), "delegation")) {
                  type = AppIntegrationType.DELEGATION;
               } else {
                  type = AppIntegrationType.GUI_AUTOMATION;
               }

               // package and name are required: getString throws when either is missing, which
               // skips this app. priority defaults to 50.
               String packageName = item.getString("package");
               String name = item.getString("name");
               String deepLink = item.optString("deep_link", (String)null);
               int priority = item.optInt("priority", 50);
               String description = item.optString("description", (String)null);
               List steps = this.parseStringList(item.optJSONArray("steps"));
               apps.add(new RelatedApp(packageName, name, type, deepLink, priority, description, steps));
            } catch (Exception e) {
               StringBuilder message = new StringBuilder();
               message.append("Failed to parse related app: ");
               message.append(e.getMessage());
               Log.w("SkillParser", message.toString());
            }
         }

         return apps;
      }
   }

   public final Requirements parseRequirements(JSONObject json) throws JSONException {
      if (json == null) {
         return null;
      } else {
         List bins = this.parseStringList(json.optJSONArray("bins"));
         List anyBins = this.parseStringList(json.optJSONArray("any_bins"));
         List env = this.parseStringList(json.optJSONArray("env"));
         List config = this.parseStringList(json.optJSONArray("config"));
         List apps = this.parseStringList(json.optJSONArray("apps"));
         List permissions = this.parseStringList(json.optJSONArray("permissions"));
         boolean flag = json.optBoolean("shizuku", false);
         Boolean shizuku;
         // shizuku is tri-state like the flags in parseMetadata, staying null unless the key is
         // present.
         if (json.has("shizuku")) {
            shizuku = flag;
         } else {
            shizuku = null;
         }

         return new Requirements(bins, anyBins, env, config, apps, permissions, shizuku);
      }
   }

   /**
    * A missing array gives null rather than an empty list, so callers can tell absent from empty.
    * An exception from getString propagates to the caller.
    */
   public final List parseStringList(JSONArray array) throws JSONException {
      if (array == null) {
         return null;
      } else {
         ArrayList values = new ArrayList();
         int count = array.length();

         for(int index = 0; index < count; ++index) {
            String value = array.getString(index);
            values.add(value);
         }

         return values;
      }
   }

   /**
    * The companion holds no state, and the marker constructor only delegates to the no-arg one.
    */
   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public Companion() {
      }
   }
}
