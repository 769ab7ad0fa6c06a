/*
 * Keeps a full-text index of text chunks in an SQLite database. An FTS5 virtual table holds the
 * searchable content, and an ordinary table holds each chunk's file, line and modification time;
 * the two are joined on a shared id. insertChunks and removeFile write both tables inside one
 * transaction, and getFileMtimes reports the newest stored time per file. search turns a free-text
 * query into a QueryPlan, runs an FTS5 MATCH ranked by bm25, and falls back to ANDed LIKE filters
 * when MATCH fails or no MATCH query exists; readHits and rankToScore turn the rows into FtsHit
 * values. The tokenizer given at construction is fixed into the virtual table and recorded in
 * memory_index_meta, so a different tokenizer needs resetIndex.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper managing an FTS5 virtual table for memory search, with WAL enabled.
 */
public final class Fts5MemoryIndex extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion(null);
    /**
     * Written into the tokenize clause of the virtual table and into memory_index_meta;
     * buildQueryPlan only splits off substring terms when it equals "trigram".
     */
    public final String tokenizer;

    /** Data class for batch insert input */
    public static final class ChunkInsert {
        /**
         * The same id keys the FTS row and the metadata row, which is how search joins them and
         * removeFile finds them.
         */
        public final String id;
        public final String file;
        public final int line;
        public final long modifiedAt;
        public final String content;

        public ChunkInsert(String id, String file, int line, long modifiedAt, String content) {
            this.id = id;
            this.file = file;
            this.line = line;
            this.modifiedAt = modifiedAt;
            this.content = content;
        }

        public final String getContent() { return this.content; }
        public final String getFile() { return this.file; }
        public final String getId() { return this.id; }
        public final int getLine() { return this.line; }
        public final long getModifiedAt() { return this.modifiedAt; }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof ChunkInsert)) return false;
            ChunkInsert that = (ChunkInsert) other;
            return Intrinsics.areEqual(this.id, that.id) &&
                    Intrinsics.areEqual(this.file, that.file) &&
                    this.line == that.line &&
                    this.modifiedAt == that.modifiedAt &&
                    Intrinsics.areEqual(this.content, that.content);
        }

        @Override
        public int hashCode() {
            // Fields are hashed without null checks, so every field is expected to be non-null.
            int result = this.id.hashCode();
            result = 31 * result + this.file.hashCode();
            result = 31 * result + this.line;
            result = 31 * result + Long.hashCode(this.modifiedAt);
            result = 31 * result + this.content.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ChunkInsert(id=" + this.id + ", file=" + this.file + ", line=" + this.line +
                    ", modifiedAt=" + this.modifiedAt + ", content=" + this.content + ")";
        }
    }

    /** Query result data class */
    public static final class FtsHit {
        public final String id;
        public final String file;
        public final int line;
        public final long modifiedAt;
        public final String content;
        public final float score;

        public FtsHit(String id, String file, int line, long modifiedAt, String content, float score) {
            this.id = id;
            this.file = file;
            this.line = line;
            this.modifiedAt = modifiedAt;
            this.content = content;
            this.score = score;
        }

        /**
         * Each set bit in mask keeps the field from hit rather than the argument: 1 id, 2 file, 4
         * line, 8 modifiedAt, 0x10 content, 0x20 score; for example, mask 0x1F keeps everything
         * but takes the new score.
         */
        public static FtsHit copy$default(FtsHit hit, String id, String file, int line, long modifiedAt, String content, float score, int mask, Object marker) {
            return hit.copy((mask & 1) != 0 ? hit.id : id, (mask & 2) != 0 ? hit.file : file, (mask & 4) != 0 ? hit.line : line,
                    (mask & 8) != 0 ? hit.modifiedAt : modifiedAt, (mask & 0x10) != 0 ? hit.content : content, (mask & 0x20) != 0 ? hit.score : score);
        }

        public final FtsHit copy(String id, String file, int line, long modifiedAt, String content, float score) {
            return new FtsHit(id, file, line, modifiedAt, content, score);
        }

        public final String getContent() { return this.content; }
        public final String getFile() { return this.file; }
        public final int getLine() { return this.line; }
        public final long getModifiedAt() { return this.modifiedAt; }
        public final float getScore() { return this.score; }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof FtsHit)) return false;
            FtsHit that = (FtsHit) other;
            return Intrinsics.areEqual(this.id, that.id) &&
                    Intrinsics.areEqual(this.file, that.file) &&
                    this.line == that.line &&
                    this.modifiedAt == that.modifiedAt &&
                    Intrinsics.areEqual(this.content, that.content) &&
                    Float.compare(this.score, that.score) == 0;
        }

        @Override
        public int hashCode() {
            int result = this.id.hashCode();
            result = 31 * result + this.file.hashCode();
            result = 31 * result + Integer.hashCode(this.line);
            result = 31 * result + Long.hashCode(this.modifiedAt);
            result = 31 * result + this.content.hashCode();
            result = 31 * result + Float.hashCode(this.score);
            return result;
        }

        @Override
        public String toString() {
            return "FtsHit(id=" + this.id + ", file=" + this.file + ", line=" + this.line +
                    ", modifiedAt=" + this.modifiedAt + ", content=" + this.content + ", score=" + this.score + ")";
        }
    }

    public Fts5MemoryIndex(Context context, String tokenizer) {
        // Version 3 is the schema version that onUpgrade compares against.
        super(context.getApplicationContext(), "memory_fts.db", null, 3);
        this.tokenizer = tokenizer;
    }

    public final String getTokenizer() {
        return this.tokenizer;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs on every open before the database is used, so WAL is turned on for every connection
        // this helper hands out.
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This CREATE has no IF NOT EXISTS, so callers that reuse onCreate (onUpgrade, resetIndex)
        // must drop memory_chunks first or this statement fails.
        db.execSQL(StringsKt.trimIndent(
                "\n            CREATE VIRTUAL TABLE memory_chunks USING fts5(\n" +
                        "                id UNINDEXED,\n" +
                        "                content,\n" +
                        "                tokenize='" + this.tokenizer + "'\n" +
                        "            )\n            "
        ));

        // Metadata table
        db.execSQL("CREATE TABLE IF NOT EXISTS memory_chunks_meta(\n    id TEXT PRIMARY KEY,\n    file TEXT NOT NULL,\n    line INTEGER NOT NULL,\n    mtime INTEGER NOT NULL\n)");

        // Indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_meta_file ON memory_chunks_meta(file)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_meta_mtime ON memory_chunks_meta(mtime)");

        // Index metadata table
        db.execSQL("CREATE TABLE IF NOT EXISTS memory_index_meta(\n    key TEXT PRIMARY KEY,\n    value TEXT NOT NULL\n)");
        // Records which tokenizer built the index so getIndexedTokenizer can report it later.
        db.execSQL("INSERT OR REPLACE INTO memory_index_meta(key, value) VALUES (?, ?)", new String[]{"fts_tokenizer", this.tokenizer});
        Log.i("Fts5MemoryIndex", "FTS5 memory_chunks + memory_chunks_meta + memory_index_meta created with tokenizer=" + this.tokenizer);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("Fts5MemoryIndex", "onUpgrade " + oldVersion + " -> " + newVersion + ", rebuilding schema");
        // Upgrades from below version 3 rebuild all three tables; later upgrades drop only the FTS
        // table, and the IF NOT EXISTS tables keep their rows, including the tokenizer record,
        // which is then replaced.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS memory_chunks");
            db.execSQL("DROP TABLE IF EXISTS memory_chunks_meta");
            db.execSQL("DROP TABLE IF EXISTS memory_index_meta");
            onCreate(db);
        } else {
            db.execSQL("DROP TABLE IF EXISTS memory_chunks");
            onCreate(db);
        }
    }

    /**
     * Returns null when no tokenizer row exists or when the query throws, for example if the table
     * is absent; a caller can compare the result with tokenizer to see whether the stored index
     * used a different one.
     */
    public final String getIndexedTokenizer() {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM memory_index_meta WHERE key = ?", new String[]{"fts_tokenizer"});
            String str = null;
            try {
                if (cursor.moveToFirst()) {
                    str = cursor.getString(0);
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            CloseableKt.closeFinally(cursor, null);
            return str;
        } catch (Exception e) {
            Log.w("Fts5MemoryIndex", "getIndexedTokenizer failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Empties the content and metadata tables but keeps the schema and the tokenizer record.
     */
    public final void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM memory_chunks");
        db.execSQL("DELETE FROM memory_chunks_meta");
    }

    /**
     * Rebuilds the virtual table with the current tokenizer and drops all metadata in one
     * transaction, so a failure leaves the old index in place.
     */
    public final void resetIndex() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS memory_chunks");
            onCreate(db);
            db.execSQL("DELETE FROM memory_chunks_meta");
            db.execSQL("INSERT OR REPLACE INTO memory_index_meta(key, value) VALUES (?, ?)", new String[]{"fts_tokenizer", this.tokenizer});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.w("Fts5MemoryIndex", "FTS5 cleared for tokenizer change to: " + this.tokenizer);
    }

    /**
     * Gives one entry per file with its largest mtime across chunks; files with no metadata rows
     * are absent, and the LinkedHashMap keeps the row order the query returns.
     */
    public final Map<String, Long> getFileMtimes() {
        Map<String, Long> map = new LinkedHashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT file, MAX(mtime) AS m FROM memory_chunks_meta GROUP BY file", null);
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getLong(1));
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        CloseableKt.closeFinally(cursor, null);
        return map;
    }

    public final void insertChunks(List<ChunkInsert> chunks) {
        // An empty batch returns before any database is opened or transaction started.
        if (chunks.isEmpty()) return;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Both statements are compiled once and reused for the whole batch; clearBindings
            // after each execute keeps one chunk's values from carrying into the next.
            SQLiteStatement stmtChunk = db.compileStatement("INSERT OR REPLACE INTO memory_chunks(id, content) VALUES (?,?)");
            // The metadata id is the primary key, so a repeated id replaces its file, line and
            // mtime.
            SQLiteStatement stmtMeta = db.compileStatement("INSERT OR REPLACE INTO memory_chunks_meta(id, file, line, mtime) VALUES (?,?,?,?)");

            try {
                for (ChunkInsert chunk : chunks) {
                    stmtChunk.bindString(1, chunk.getId());
                    stmtChunk.bindString(2, chunk.getContent());
                    stmtChunk.executeInsert();
                    stmtChunk.clearBindings();

                    stmtMeta.bindString(1, chunk.getId());
                    stmtMeta.bindString(2, chunk.getFile());
                    stmtMeta.bindLong(3, chunk.getLine());
                    stmtMeta.bindLong(4, chunk.getModifiedAt());
                    stmtMeta.executeInsert();
                    stmtMeta.clearBindings();
                }
            } finally {
                stmtChunk.close();
                stmtMeta.close();
            }
            // Reached only if every chunk was written; any exception skips it, and endTransaction
            // then rolls back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void removeFile(String file) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The FTS table has no file column, so the chunk ids must be read from the metadata
            // table before its rows are deleted.
            Cursor cursor = db.rawQuery("SELECT id FROM memory_chunks_meta WHERE file = ?", new String[]{file});
            try {
                List<String> ids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String idVal = cursor.getString(0);
                    ids.add(idVal);
                }
                for (String id : ids) {
                    db.execSQL("DELETE FROM memory_chunks WHERE id = ?", new String[]{id});
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            CloseableKt.closeFinally(cursor, null);
            // Runs after the FTS rows are gone and the cursor is closed, all inside the same
            // transaction.
            db.execSQL("DELETE FROM memory_chunks_meta WHERE file = ?", new String[]{file});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Splits on runs of anything other than letters, digits and underscore, drops blank pieces
     * such as the empty string before a leading separator, quotes each word and joins them with
     * AND; "foo-bar baz" becomes "foo" AND "bar" AND "baz". Returns null when no word remains.
     */
    public final String buildMatchQuery(String query) {
        Regex regex = new Regex("[^\\p{L}\\p{N}_]+");
        Iterable words = regex.split(query, 0);

        List list = new ArrayList<>();
        for (Object element : words) {
            String it = (String) element;
            if (!StringsKt.isBlank(it)) {
                list.add(element);
            }
        }
        List wordList = list;

        if (wordList.isEmpty()) return null;

        String sep = " AND ";
        // Each word is wrapped in double quotes with inner quotes removed
        return CollectionsKt.joinToString(wordList, sep, "", "", -1, "...",
                word -> "\"" + StringsKt.replace((String) word, "\"", "", false) + "\"");
    }

    /**
     * For any tokenizer other than trigram, the whole query goes to MATCH. For trigram, words that
     * contain a character accepted by containsCjk and are shorter than 3 chars become LIKE terms
     * instead: "数据 database" gives the MATCH query "database" and substring terms [数据]. If every
     * word is such a word, matchQuery is null.
     */
    public final QueryPlan buildQueryPlan(String query) {
        if (!Intrinsics.areEqual(this.tokenizer, "trigram")) {
            return new QueryPlan(buildMatchQuery(query), CollectionsKt.emptyList());
        }
        Regex regex = new Regex("[^\\p{L}\\p{N}_]+");
        Iterable split = regex.split(query, 0);

        List list = new ArrayList<>();
        for (Object element : split) {
            String it = (String) element;
            if (!StringsKt.isBlank(it)) {
                list.add(element);
            }
        }
        List words = list;

        if (words.isEmpty()) return new QueryPlan(null, CollectionsKt.emptyList());

        // Short CJK words cannot be matched by the trigram tokenizer and fall back to LIKE
        List ftsWords = new ArrayList();
        List fallbackWords = new ArrayList();
        Iterator iterator = words.iterator();
        while (iterator.hasNext()) {
            String word = (String) iterator.next();
            if (containsCjk(word) && word.length() < 3) {
                fallbackWords.add(word);
            } else {
                ftsWords.add(word);
            }
        }
        return new QueryPlan(buildMatchQueryFromTerms(ftsWords), fallbackWords);
    }

    /**
     * Scans left to right and stops at the first char inside any of the four half-open ranges
     * 12352..12543, 13312..40959, 44032..55215 and 12593..12643; for example, char 12352 returns
     * true and 12544 does not, and an empty string returns false.
     */
    public final boolean containsCjk(String text) {
        boolean hasCjk = false;
        int i = 0;
        while (true) {
            if (i < text.length()) {
                char c = text.charAt(i);
                if ((c < 12352 || c >= 12544) && ((c < 13312 || c >= 40960) && ((c < 44032 || c >= 55216) && (c < 12593 || c >= 12644)))) {
                    i++;
                } else {
                    hasCjk = true;
                    break;
                }
            } else {
                break;
            }
        }
        return hasCjk;
    }

    /**
     * Same quoting and AND joining as buildMatchQuery, but on terms that are already split; an
     * empty list gives null.
     */
    public final String buildMatchQueryFromTerms(List<String> terms) {
        if (terms.isEmpty()) return null;
        String sep = " AND ";
        return CollectionsKt.joinToString(terms, sep, "", "", -1, "...",
                term -> "\"" + StringsKt.replace((String) term, "\"", "", false) + "\"");
    }

    /**
     * The backslash is doubled first so the escapes added for % and _ are not doubled afterwards;
     * 50%_a\b becomes 50\%\_a\\b, matching the ESCAPE '\' used in search.
     */
    public final String escapeLike(String term) {
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(term, "\\", "\\\\", false), "%", "\\%", false), "_", "\\_", false);
    }

    /**
     * A blank query or a non-positive topK returns an empty list without touching the database.
     */
    public final List<FtsHit> search(String query, int topK) {
        if (StringsKt.isBlank(query) || topK <= 0) {
            return CollectionsKt.emptyList();
        }

        QueryPlan plan = buildQueryPlan(query);
        SQLiteDatabase db = getReadableDatabase();

        if (plan.matchQuery != null) {
            try {
                StringBuilder sql = new StringBuilder();
                // bm25 gives lower values for better matches, so the ascending order below puts
                // the best hits first.
                sql.append("SELECT m.id, m.file, m.line, m.mtime, t.content, bm25(memory_chunks) AS rank");
                sql.append(" FROM memory_chunks t");
                sql.append(" INNER JOIN memory_chunks_meta m ON m.id = t.id");
                sql.append(" WHERE memory_chunks MATCH ?");
                // Each substring term adds one LIKE filter, and its argument is appended in the
                // same order below, after the MATCH argument and before the LIMIT argument.
                if (!plan.substringTerms.isEmpty()) {
                    String sep = "";
                    sql.append(CollectionsKt.joinToString(plan.substringTerms, sep, "", "", -1, "...",
                            term -> " AND t.content LIKE ? ESCAPE '\\'"));
                }
                sql.append(" ORDER BY rank ASC");
                sql.append(" LIMIT ?");
                String sqlStr = sql.toString();

                List<Object> args = new ArrayList<Object>(Arrays.asList(plan.matchQuery));
                for (String term : plan.substringTerms) {
                    args.add("%" + escapeLike(term) + "%");
                }
                args.add((Object) Integer.valueOf(topK));

                List<String> argStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(args, 10));
                for (Object arg : args) {
                    argStrings.add(arg.toString());
                }
                String[] queryArgs = argStrings.toArray(new String[0]);
                Cursor cursor = db.rawQuery(sqlStr, queryArgs);
                List<FtsHit> hits;
                try {
                    hits = readHits(cursor, true);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(cursor, th);
                    throw th;
                }
                CloseableKt.closeFinally(cursor, null);
                return hits;
            } catch (Exception e) {
                // Any failure in the MATCH path, such as a query FTS5 cannot parse, is logged and
                // execution continues into the LIKE fallback instead of throwing.
                Log.w("Fts5MemoryIndex", "FTS5 MATCH failed, falling back to LIKE: " + e.getMessage());
            }
        }

        // Fallback: LIKE
        List<String> terms = plan.substringTerms;
        List<String> parts;
        if (plan.matchQuery != null) {
            // Recovers the plain words by splitting the MATCH query on AND and stripping the
            // quotes; "a" AND "b" gives a and b, which are merged with the substring terms,
            // deduplicated and filtered for blanks.
            Regex regex = new Regex("\\s+AND\\s+");
            Iterable<String> split = regex.split(plan.matchQuery, 0);

            parts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(split, 10));
            for (String it : split) {
                parts.add(StringsKt.trim(it, new char[]{'"'}));
            }
        } else {
            parts = CollectionsKt.emptyList();
        }

        Iterable<String> allTerms = CollectionsKt.distinct(CollectionsKt.plus(terms, parts));
        List<String> likeTerms = new ArrayList<>();
        for (Object element : allTerms) {
            String it = (String) element;
            if (!StringsKt.isBlank(it)) {
                likeTerms.add((String) element);
            }
        }

        // Nothing to filter on, so no query runs and the result is empty rather than an unfiltered
        // table scan.
        if (likeTerms.isEmpty()) return CollectionsKt.emptyList();

        StringBuilder sql = new StringBuilder();
        // Every row gets rank 0 and there is no ORDER BY, so the LIMIT keeps whichever matching
        // rows SQLite returns first.
        sql.append("SELECT m.id, m.file, m.line, m.mtime, t.content, 0 AS rank");
        sql.append(" FROM memory_chunks t");
        sql.append(" INNER JOIN memory_chunks_meta m ON m.id = t.id");
        sql.append(" WHERE 1=1");
        for (String term : likeTerms) {
            sql.append(" AND t.content LIKE ? ESCAPE '\\'");
        }
        sql.append(" LIMIT ?");
        String sqlStr = sql.toString();

        List<Object> likeArgs = new ArrayList<>();
        for (String term : likeTerms) {
            likeArgs.add("%" + escapeLike(term) + "%");
        }
        likeArgs.add((Object) Integer.valueOf(topK));

        List<String> likeArgStrings = new ArrayList<>();
        for (Object arg : likeArgs) {
            likeArgStrings.add(arg.toString());
        }
        String[] likeQueryArgs = likeArgStrings.toArray(new String[0]);
        Cursor cursor = db.rawQuery(sqlStr, likeQueryArgs);
        List<FtsHit> hits;
        try {
            hits = readHits(cursor, false);
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        CloseableKt.closeFinally(cursor, null);
        return hits;
    }

    /**
     * Reads columns by name, so both SQL shapes in search only need matching aliases. MATCH rows
     * get rankToScore(rank), and LIKE rows all get score 1.0.
     */
    public final List<FtsHit> readHits(Cursor cursor, boolean fromFts) {
        List<FtsHit> hits = new ArrayList<>();
        while (cursor.moveToNext()) {
            double rank = cursor.getDouble(cursor.getColumnIndexOrThrow("rank"));
            double score = fromFts ? rankToScore(rank) : 1.0d;
            String idValue = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String fileValue = cursor.getString(cursor.getColumnIndexOrThrow("file"));
            int line = cursor.getInt(cursor.getColumnIndexOrThrow("line"));
            long mtime = cursor.getLong(cursor.getColumnIndexOrThrow("mtime"));
            String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            hits.add(new FtsHit(idValue, fileValue, line, mtime, content, (float) score));
        }
        return hits;
    }

    /**
     * Maps a bm25 rank into (0, 1]: a negative rank r gives -r/(1-r), so -3 becomes 0.75 and
     * larger magnitudes score higher; a non-negative rank gives 1/(1+r), so 0 becomes 1.0 and 3
     * becomes 0.25. Infinite or NaN ranks become 0.001.
     */
    public final double rankToScore(double rank) {
        if (Double.isInfinite(rank) || Double.isNaN(rank)) {
            return 0.001d;
        }
        if (rank < 0.0d) {
            double p = -rank;
            return p / (1.0d + p);
        }
        return 1.0d / (1.0d + rank);
    }

    /**
     * Holds no members besides its constructors.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class QueryPlan {
        /**
         * FTS5 MATCH expression, or null when there is nothing for MATCH; substringTerms are
         * applied as LIKE filters.
         */
        public final String matchQuery;
        public final List<String> substringTerms;

        public QueryPlan(String matchQuery, List<String> substringTerms) {
            this.matchQuery = matchQuery;
            this.substringTerms = substringTerms;
        }

        public final String getMatchQuery() { return this.matchQuery; }
        public final List<String> getSubstringTerms() { return this.substringTerms; }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof QueryPlan)) return false;
            QueryPlan that = (QueryPlan) other;
            return Intrinsics.areEqual(this.matchQuery, that.matchQuery) &&
                    Intrinsics.areEqual(this.substringTerms, that.substringTerms);
        }

        @Override
        public int hashCode() {
            int result = this.matchQuery == null ? 0 : this.matchQuery.hashCode();
            return 31 * result + this.substringTerms.hashCode();
        }

        @Override
        public String toString() {
            return "QueryPlan(matchQuery=" + this.matchQuery + ", substringTerms=" + this.substringTerms + ")";
        }
    }
}
