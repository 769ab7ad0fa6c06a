/*
 * Checks the trigram full-text index in three ways: how a query is split into a MATCH expression
 * and substring terms, how search combines the two, and that removing a file drops its chunks and
 * its recorded mtimes. Each test builds a new index on the Robolectric application, and close()
 * releases it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Fts5MemoryIndexTest {
    private final Fts5MemoryIndex index = new Fts5MemoryIndex(RuntimeEnvironment.getApplication(), "trigram");

    @After
    public void close() {
        index.close();
    }

    /**
     * Sorting makes the assertions independent of ranking order; a file with several matching
     * chunks would appear once per hit.
     */
    private static List<String> files(List<Fts5MemoryIndex.FtsHit> hits) {
        return hits.stream().map(h -> h.file).sorted().toList();
    }

    @Test
    public void shortCjkWordsGoThroughEscapedLikeAndTheRestThroughMatch() {
        // The short word 记_ goes to substringTerms, while memory and notes are quoted and joined
        // with AND, and the comma and ! are dropped.
        Fts5MemoryIndex.QueryPlan plan = index.buildQueryPlan("记_ memory, notes!");
        assertEquals("\"memory\" AND \"notes\"", plan.matchQuery);
        assertEquals(Arrays.asList("记_"), plan.substringTerms);
        assertNull(index.buildQueryPlan("!!!").matchQuery);

        index.insertChunks(Arrays.asList(
                new Fts5MemoryIndex.ChunkInsert("a#1", "a.md", 1, 1L, "记x 旧的笔记"),
                new Fts5MemoryIndex.ChunkInsert("b#1", "b.md", 1, 1L, "记_ 下划线")));
        // "_" is escaped, so it does not stand for any one character
        assertEquals(Arrays.asList("b.md"), files(index.search("记_", 10)));
        // A bare 记 is found as a substring in both chunks.
        assertEquals(Arrays.asList("a.md", "b.md"), files(index.search("记", 10)));
    }

    @Test
    public void removeFileDropsOnlyThatFilesChunksAndMtimes() {
        index.insertChunks(Arrays.asList(
                new Fts5MemoryIndex.ChunkInsert("a#1", "a.md", 1, 5L, "alpha notes"),
                new Fts5MemoryIndex.ChunkInsert("a#9", "a.md", 9, 7L, "alpha again"),
                new Fts5MemoryIndex.ChunkInsert("b#1", "b.md", 1, 3L, "beta alpha")));
        // a.md's second chunk, with mtime 7, gives the value reported for the file rather than the
        // first chunk's 5.
        assertEquals(Long.valueOf(7L), index.getFileMtimes().get("a.md"));
        index.removeFile("a.md");
        assertEquals(Arrays.asList("b.md"), files(index.search("alpha", 10)));
        // Only b.md's mtime remains.
        assertEquals(1, index.getFileMtimes().size());
    }
}
