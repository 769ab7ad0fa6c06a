/*
 * Stores token-usage records as JSON lines, with one file per day under the app's external files
 * directory. recordUsage appends a record to the file named after the record's own date.
 * getDailyStats reads one such file back and sums its records. The range and preset queries sum
 * the daily results, and ALL_TIME finds its days by scanning the directory for usage- files. The
 * same date formatter is used to write and to parse file names, so both sides must keep the same
 * pattern.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Repository for token usage data.
 * Provides access to archived token usage records with aggregation.
 */

public final class TokenUsageRepository {

   private static final String TAG = "TokenUsageRepository";
   public static final Companion Companion = new Companion(null);
   public static final int $stable;

   private final Context context;
   private final File usageDir;
   private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

   static {
      $stable = 8;
   }

   public TokenUsageRepository(Context context) {
      this.context = context;
      File baseDir = new File(context.getExternalFilesDir(null), "FensaVio/token-usage");
      if (!baseDir.exists()) {
         baseDir.mkdirs();
         android.util.Log.d(TAG, "Created token-usage directory: " + baseDir.getAbsolutePath());
      }
      this.usageDir = baseDir;
   }

   /**
    * Adds the record parsed from one line of a usage file to the running statistics.
    * Blank or unparsable lines are skipped.
    */
   public static final Unit accumulateLine(kotlin.jvm.internal.Ref.ObjectRef stats, String line) {
      // A blank line, or a line that fromJson turns into null, leaves the stats unchanged. Every
      // parsed line adds its token counts plus a record count of 1.
      if (!kotlin.text.StringsKt.isBlank(line)) {
         TokenUsage usage = TokenUsage.Companion.fromJson(line);
         if (usage != null) {
            stats.element = ((TokenUsageStats) stats.element).plus(new TokenUsageStats(
                  usage.getInput(), usage.getOutput(), usage.getCacheRead(),
                  usage.getCacheWrite(), usage.getReasoningTokens(), usage.getTotal(), 1));
         }
      }
      return Unit.INSTANCE;
   }

   public TokenUsageStats getDailyStats(LocalDate date) {
      String dateStr = date.format(dateFormatter);
      // The file name has the form usage-<yyyy-MM-dd>.jsonl, the same form recordUsage writes.
      File file = new File(usageDir, "usage-" + dateStr + ".jsonl");

      if (!file.exists()) {
         android.util.Log.d(TAG, "No usage file for " + dateStr);
         return new TokenUsageStats(0, 0, 0, 0, 0, 0, 0, 127, null);
      }

      // The ObjectRef holder lets the line callback swap in a new summed stats object for each
      // line.
      kotlin.jvm.internal.Ref.ObjectRef stats = new kotlin.jvm.internal.Ref.ObjectRef();
      stats.element = new TokenUsageStats(0, 0, 0, 0, 0, 0, 0, 127, null);

      // If reading fails partway, the error is logged and the totals from the lines read so far
      // are still returned.
      try {
         kotlin.io.FilesKt.forEachLine(file, kotlin.text.Charsets.UTF_8, line -> accumulateLine(stats, (String) line));
         android.util.Log.d(TAG,
               "Daily stats for " + dateStr + ": "
                     + ((TokenUsageStats) stats.element).getRecordCount() + " records, "
                     + ((TokenUsageStats) stats.element).getTotal() + " tokens");
      } catch (Exception e) {
         android.util.Log.e(TAG, "Failed to read daily stats for " + dateStr, e);
      }

      return (TokenUsageStats) stats.element;
   }

   /**
    * Aggregates usage statistics across a date range.
    *
    * @param startDate Start date (inclusive)
    * @param endDate End date (inclusive)
    * @return Aggregated statistics for the date range
    */
   public TokenUsageStats getRangeStats(LocalDate startDate, LocalDate endDate) {
      TokenUsageStats aggregated = new TokenUsageStats(0, 0, 0, 0, 0, 0, 0, 127, null);
      LocalDate currentDate = startDate;

      // Both ends are inclusive, so equal dates read one day. A start after the end returns empty
      // stats without reading any file.
      while (!currentDate.isAfter(endDate)) {
         TokenUsageStats dayStats = getDailyStats(currentDate);
         aggregated = aggregated.plus(dayStats);
         currentDate = currentDate.plusDays(1);
      }

      android.util.Log.d(TAG, "Range stats from " + startDate + "" + endDate + ": "
            + aggregated.getRecordCount() + " records, " + aggregated.getTotal() + " tokens");

      return aggregated;
   }

   /**
    * Gets statistics for a preset time range.
    *
    * @param preset Time range preset (TODAY, LAST_7_DAYS, etc.)
    * @return Aggregated statistics for the preset range
    */
   public TokenUsageStats getPresetStats(CacheStatsPreset preset) {
      LocalDate today = LocalDate.now();

      TokenUsageStats result;
      switch (preset) {
         case TODAY:
            result = getDailyStats(today);
            break;

         case LAST_3_DAYS:
         {
            // today minus 2 through today covers three days. The 7 and 30 day presets use 6 and 29
            // in the same way.
            LocalDate start = today.minusDays(2);
            result = getRangeStats(start, today);
         }
            break;

         case LAST_7_DAYS:
         {
            LocalDate start = today.minusDays(6);
            result = getRangeStats(start, today);
         }
            break;

         case LAST_30_DAYS:
         {
            LocalDate start = today.minusDays(29);
            result = getRangeStats(start, today);
         }
            break;

         case ALL_TIME:
            TokenUsageStats all = new TokenUsageStats(0, 0, 0, 0, 0, 0, 0, 127, null);

            // Find all usage files
            File[] files = usageDir.listFiles();
            // listFiles returns null when the path is not a readable directory. In that case
            // ALL_TIME reports empty stats.
            if (files != null) {
               Collection usageFiles = new ArrayList();
               for (File f : files) {
                  String name = f.getName();
                  Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                  // The match is case-sensitive (ignoreCase false).
                  if (kotlin.text.StringsKt.startsWith(name, "usage-", false)) {
                     usageFiles.add(f);
                  }
               }

               Iterator iterator = usageFiles.iterator();

               while (iterator.hasNext()) {
                  File file = (File) iterator.next();
                  String fileName = file.getName();
                  Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
                  // Takes the text between usage- and .jsonl, so usage-X.jsonl gives X. A name
                  // that does not parse as yyyy-MM-dd is logged and skipped. A parsed date is read
                  // again through getDailyStats, which rebuilds the .jsonl name.
                  String dateStr = kotlin.text.StringsKt.substringBefore(kotlin.text.StringsKt.substringAfter(fileName, "usage-", fileName), ".jsonl", kotlin.text.StringsKt.substringAfter(fileName, "usage-", fileName));

                  try {
                     LocalDate date = LocalDate.parse(dateStr, dateFormatter);
                     all = all.plus(this.getDailyStats(date));
                  } catch (Exception e) {
                     android.util.Log.e(TAG, "Failed to parse date: " + dateStr, e);
                  }
               }
            }

            result = all;
            break;

         default:
            throw new kotlin.NoWhenBranchMatchedException();
      }

      android.util.Log.d(TAG, "Preset stats for " + preset.getLabel() + ": "
            + result.getRecordCount() + " records, " + result.getTotal() + " tokens");

      return result;
   }

   /**
    * Records a new usage entry.
    *
    * @param usage Token usage record to persist
    */
   public void recordUsage(TokenUsage usage) {
      try {
         // The file is chosen by the record's own timestamp, not by today's date.
         String dateStr = usage.getTimestamp().format(dateFormatter);
         File file = new File(usageDir, "usage-" + dateStr + ".jsonl");

         // The trailing newline keeps each record on its own line, which forEachLine in
         // getDailyStats relies on.
         String line = usage.toJson() + "\n";
         kotlin.io.FilesKt.appendText(file, line, kotlin.text.Charsets.UTF_8);

         android.util.Log.d(TAG,
               "Recorded: " + usage.getTotal() + " tokens on " + dateStr + " (session: "
                     + kotlin.text.StringsKt.take(usage.getSessionId(), 8) + ")");
      } catch (Exception e) {
         // Write failures are logged and not rethrown, so the caller never learns the record was
         // not stored.
         android.util.Log.e(TAG, "Failed to record usage", e);
      }
   }

   public static final class Companion {
      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }

      public Companion() {}
   }
}
