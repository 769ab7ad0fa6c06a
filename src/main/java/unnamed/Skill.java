/*
 * Immutable record of one skill: its name, description, optional SkillMetadata, parsed and raw
 * text, location, file path and extra files keyed by name. getCategory, getEmoji, getTags and
 * getKeywords read the metadata and fall back to fixed defaults when the metadata or the field is
 * null. Three gates decide whether the skill is offered: isAllowedBy checks an allow list,
 * isEnabled reads per-name config, and isEligible applies the metadata's OS and requirement rules
 * through checkers the caller supplies. equals, hashCode, copy and toString cover all eight
 * fields.
 */
package unnamed;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Skill {
   public final String name;
   public final String description;
   /**
    * May be null; each derived accessor below treats a null here as a reason to use its default.
    */
   public final SkillMetadata metadata;
   public final String content;
   public final String rawContent;
   public final SkillLocation location;
   /**
    * Kept as given; getDirectoryPath builds its path from the name instead.
    */
   public final String filePath;
   /**
    * Byte contents of extra files keyed by string. Never null, because both construction paths end
    * in the checked constructor.
    */
   public final Map<String, byte[]> additionalFiles;

   // Bits 0x10 and 0x80 of mask select the default rawContent and additionalFiles.
   public Skill(String name, String description, SkillMetadata metadata, String content, String rawContent, SkillLocation location, String filePath, Map additionalFiles, int mask, DefaultConstructorMarker marker) {
      this(name, description, metadata, content, (mask & 16) != 0 ? "" : rawContent, location, filePath, (mask & 128) != 0 ? MapsKt.emptyMap() : additionalFiles);
   }

   /**
    * Rejects null for every argument except metadata, so metadata is the only field that can be
    * null.
    */
   public Skill(String name, String description, SkillMetadata metadata, String content, String rawContent, SkillLocation location, String filePath, Map additionalFiles) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(description, "description");
      Intrinsics.checkNotNullParameter(content, "content");
      Intrinsics.checkNotNullParameter(rawContent, "rawContent");
      Intrinsics.checkNotNullParameter(location, "location");
      Intrinsics.checkNotNullParameter(filePath, "filePath");
      Intrinsics.checkNotNullParameter(additionalFiles, "additionalFiles");
      this.name = name;
      this.description = description;
      this.metadata = metadata;
      this.content = content;
      this.rawContent = rawContent;
      this.location = location;
      this.filePath = filePath;
      this.additionalFiles = additionalFiles;
   }

   // Each set bit of mask keeps the value of the given skill for that parameter.
   public static Skill copy$default(Skill skill, String name, String description, SkillMetadata metadata, String content, String rawContent, SkillLocation location, String filePath, Map additionalFiles, int mask, Object marker) {
      // For example, mask 254 has every bit set except 0x1, so the copy keeps all fields of skill
      // but takes the passed name.
      if ((mask & 1) != 0) {
         name = skill.name;
      }

      if ((mask & 2) != 0) {
         description = skill.description;
      }

      if ((mask & 4) != 0) {
         metadata = skill.metadata;
      }

      if ((mask & 8) != 0) {
         content = skill.content;
      }

      if ((mask & 16) != 0) {
         rawContent = skill.rawContent;
      }

      if ((mask & 32) != 0) {
         location = skill.location;
      }

      if ((mask & 64) != 0) {
         filePath = skill.filePath;
      }

      if ((mask & 128) != 0) {
         additionalFiles = skill.additionalFiles;
      }

      // copy repeats the null checks, so a null argument whose mask bit is clear still fails here.
      return skill.copy(name, description, metadata, content, rawContent, location, filePath, additionalFiles);
   }

   public final Skill copy(String name, String description, SkillMetadata metadata, String content, String rawContent, SkillLocation location, String filePath, Map additionalFiles) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(description, "description");
      Intrinsics.checkNotNullParameter(content, "content");
      Intrinsics.checkNotNullParameter(rawContent, "rawContent");
      Intrinsics.checkNotNullParameter(location, "location");
      Intrinsics.checkNotNullParameter(filePath, "filePath");
      Intrinsics.checkNotNullParameter(additionalFiles, "additionalFiles");
      return new Skill(name, description, metadata, content, rawContent, location, filePath, additionalFiles);
   }

   public final Map<String, byte[]> getAdditionalFiles() {
      return this.additionalFiles;
   }

   /**
    * Concatenates the workspace skills directory's absolute path, a slash and the name; a
    * directory of /x/skills and the name foo give /x/skills/foo.
    */
   public final String getDirectoryPath() {
      return WorkspaceManager.INSTANCE.getSkillsDir().getAbsolutePath() + "/" + this.name;
   }

   public final String getCategory() {
      SkillMetadata metadata = this.metadata;
      if (metadata != null) {
         SkillMetadata details = metadata;
         if (details != null) {
            String category = details.getCategory();
            if (category != null) {
               return category;
            }
         }
      }

      // Reached when the metadata is null or has no category.
      return "general";
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Skill)) {
         return false;
      } else {
         Skill skill = (Skill)other;
         // Compares the fields in declaration order and stops at the first difference. location is
         // compared by reference, and the other fields by null-aware equals.
         if (!Intrinsics.areEqual(this.name, skill.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.description, skill.description)) {
            return false;
         } else if (!Intrinsics.areEqual(this.metadata, skill.metadata)) {
            return false;
         } else if (!Intrinsics.areEqual(this.content, skill.content)) {
            return false;
         } else if (!Intrinsics.areEqual(this.rawContent, skill.rawContent)) {
            return false;
         } else if (this.location != skill.location) {
            return false;
         } else if (!Intrinsics.areEqual(this.filePath, skill.filePath)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.additionalFiles, skill.additionalFiles);
         }
      }
   }

   public final String getContent() {
      return this.content;
   }

   public final String getDescription() {
      return this.description;
   }

   public final String getEmoji() {
      SkillMetadata metadata = this.metadata;
      if (metadata != null) {
         SkillMetadata details = metadata;
         if (details != null) {
            String emoji = details.getEmoji();
            if (emoji != null) {
               return emoji;
            }
         }
      }

      // Fixed fallback returned when the metadata is null or has no emoji.
      return "\ud83c\udfaf";
   }

   @Override
   public int hashCode() {
      // Folds the fields in equals order with the usual 31 multiplier, and null metadata
      // contributes 0, so skills that are equal hash alike.
      int result = (this.name.hashCode() * 31 + this.description.hashCode()) * 31;
      SkillMetadata metadata = this.metadata;
      int metadataHash;
      if (metadata == null) {
         metadataHash = 0;
      } else {
         metadataHash = metadata.hashCode();
      }

      return (((((result + metadataHash) * 31 + this.content.hashCode()) * 31 + this.rawContent.hashCode()) * 31 + this.location.hashCode()) * 31 + this.filePath.hashCode()) * 31 + this.additionalFiles.hashCode();
   }

   public final List<String> getTags() {
      SkillMetadata metadata = this.metadata;
      List<String> tags;
      if (metadata != null) {
         SkillMetadata details = metadata;
         if (details != null) {
            // The metadata names them keywords; they are the tags shown on the skill's card.
            tags = details.getKeywords();
            if (tags != null) {
               return tags;
            }
         }
      }

      // Never returns null: a missing keyword list becomes an empty list.
      tags = CollectionsKt.emptyList();
      return tags;
   }

   public final String getName() {
      return this.name;
   }

   public final String getRawContent() {
      return this.rawContent;
   }

   /**
    * Same lookup as getTags; both return the metadata's keyword list or an empty list.
    */
   public final List<String> getKeywords() {
      SkillMetadata metadata = this.metadata;
      List<String> keywords;
      if (metadata != null) {
         SkillMetadata details = metadata;
         if (details != null) {
            keywords = details.getKeywords();
            if (keywords != null) {
               return keywords;
            }
         }
      }

      keywords = CollectionsKt.emptyList();
      return keywords;
   }

   // A null list allows every skill, an empty one none.
   public final boolean isAllowedBy(List allowList) {
      if (allowList == null) {
         return true;
      } else {
         // With a non-empty list, membership is by exact name: ["a", "b"] allows a skill named "a"
         // but not one named "A".
         return allowList.isEmpty() ? false : allowList.contains(this.name);
      }
   }

   /**
    * Returns true unless a rule fails. The checks run in a fixed order, and the first failure
    * returns false without calling the later checkers. Null metadata counts as eligible, and so
    * does a missing requires block once the OS check has passed.
    */
   public final boolean isEligible(Function1 appChecker, Function1 permissionChecker, boolean capabilityGranted, Function1 envChecker, Function1 configChecker, Function1 binChecker) {
      Intrinsics.checkNotNullParameter(appChecker, "appChecker");
      Intrinsics.checkNotNullParameter(permissionChecker, "permissionChecker");
      Intrinsics.checkNotNullParameter(envChecker, "envChecker");
      Intrinsics.checkNotNullParameter(configChecker, "configChecker");
      Intrinsics.checkNotNullParameter(binChecker, "binChecker");
      SkillMetadata metadata = this.metadata;
      if (metadata != null) {
         SkillMetadata details = metadata;
         if (details != null) {
            // Only an explicit true skips the other checks; a null or false falls through to them.
            if (Intrinsics.areEqual(details.getAlways(), true)) {
               return true;
            }

            List entries = details.getOs();
            boolean anyBinFound;
            // A null or empty OS list skips the OS check entirely.
            if (entries != null && !entries.isEmpty()) {
               // Uses the JVM's os.name property lower-cased with Locale.ROOT, or "android" when
               // the property is missing.
               String osProperty = System.getProperty("os.name");
               String osName;
               if (osProperty != null) {
                  osName = osProperty.toLowerCase(Locale.ROOT);
                  Intrinsics.checkNotNullExpressionValue(osName, "toLowerCase(...)");
                  if (osName == null) {
                     osName = "android";
                  }
               } else {
                  osName = "android";
               }

               // "android" and "linux" always match; other entries must occur in the OS name.
               boolean osMatched;
               osCheck: {
                  if (!entries.isEmpty()) {
                     Iterator osIterator = entries.iterator();

                     while(osIterator.hasNext()) {
                        String entry = (String)osIterator.next();
                        Locale locale = Locale.ROOT;
                        String lowered = entry.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
                        // Substring test: the entry "win" matches an os.name of "windows 10",
                        // while a list holding only "mac" on an os.name of "Linux" matches nothing
                        // and makes the skill ineligible.
                        if (StringsKt.contains(osName, lowered, false)) {
                           osMatched = true;
                           break osCheck;
                        }

                        if (Intrinsics.areEqual(lowered, "android")) {
                           osMatched = true;
                           break osCheck;
                        }

                        lowered = entry.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
                        if (Intrinsics.areEqual(lowered, "linux")) {
                           osMatched = true;
                           break osCheck;
                        }
                     }
                  }

                  osMatched = false;
               }

               if (!osMatched) {
                  return false;
               }
            }

            Requirements requirements = details.getRequires();
            // No requires block means eligible, since the OS check has already passed.
            if (requirements == null) {
               return true;
            } else {
               entries = requirements.getBins();
               if (entries == null) {
                  entries = CollectionsKt.emptyList();
               }

               Iterator iterator = entries.iterator();

               // Every required binary must pass binChecker; a null bins list counts as empty.
               while(iterator.hasNext()) {
                  if (!(Boolean)binChecker.invoke(iterator.next())) {
                     return false;
                  }
               }

               entries = requirements.getAnyBins();
               // anyBins needs at least one entry to pass binChecker, so ["curl", "wget"] passes
               // when only wget is found. A null or empty list imposes nothing.
               if (entries != null && !entries.isEmpty()) {
                  anyBinCheck: {
                     if (!entries.isEmpty()) {
                        Iterator anyIterator = entries.iterator();

                        while(anyIterator.hasNext()) {
                           if (Boolean.valueOf((Boolean)binChecker.invoke(anyIterator.next()))) {
                              anyBinFound = true;
                              break anyBinCheck;
                           }
                        }
                     }

                     anyBinFound = false;
                  }

                  if (!anyBinFound) {
                     return false;
                  }
               }

               // env, config, apps and permissions each require every entry to pass its own
               // checker, and a null list counts as empty.
               entries = requirements.getEnv();
               if (entries == null) {
                  entries = CollectionsKt.emptyList();
               }

               iterator = entries.iterator();

               while(iterator.hasNext()) {
                  if (!(Boolean)envChecker.invoke(iterator.next())) {
                     return false;
                  }
               }

               entries = requirements.getConfig();
               if (entries == null) {
                  entries = CollectionsKt.emptyList();
               }

               iterator = entries.iterator();

               while(iterator.hasNext()) {
                  if (!(Boolean)configChecker.invoke(iterator.next())) {
                     return false;
                  }
               }

               entries = requirements.getApps();
               if (entries == null) {
                  entries = CollectionsKt.emptyList();
               }

               iterator = entries.iterator();

               while(iterator.hasNext()) {
                  if (!(Boolean)appChecker.invoke(iterator.next())) {
                     return false;
                  }
               }

               entries = requirements.getPermissions();
               if (entries == null) {
                  entries = CollectionsKt.emptyList();
               }

               iterator = entries.iterator();

               while(iterator.hasNext()) {
                  if (!(Boolean)permissionChecker.invoke(iterator.next())) {
                     return false;
                  }
               }

               // Only an explicit true for requiresCapability demands capabilityGranted; a null or
               // false leaves it unchecked.
               if (Intrinsics.areEqual(requirements.getRequiresCapability(), true) && !capabilityGranted) {
                  return false;
               } else {
                  return true;
               }
            }
         }
      }

      return true;
   }

   public final boolean isEnabled(Map enabledStates) {
      if (enabledStates == null) {
         return true;
      } else {
         // A null map enables every skill. Otherwise the skill is disabled only when its name maps
         // to a config whose enabled flag is explicitly false; a missing entry or a null flag
         // leaves it enabled.
         SkillsConfig.SkillConfig config = (SkillsConfig.SkillConfig)enabledStates.get(this.name);
         Boolean enabled = config != null ? config.getEnabled() : null;
         return enabled != null ? enabled : true;
      }
   }

   @Override
   public String toString() {
      String name = this.name;
      String description = this.description;
      SkillMetadata metadata = this.metadata;
      String content = this.content;
      String rawContent = this.rawContent;
      SkillLocation location = this.location;
      String filePath = this.filePath;
      Map additionalFiles = this.additionalFiles;
      // Includes the full content, the rawContent and the additionalFiles map, so the result can
      // be long.
      return "Skill(name=" + name + ", description=" + description + ", metadata=" + metadata + ", content=" + content + ", rawContent=" + rawContent + ", location=" + location + ", filePath=" + filePath + ", additionalFiles=" + additionalFiles + ")";
   }
}
