/*
 * Checks memory search over Markdown notes written into the workspace's memory folder.
 * MemorySearchTool turns a query, with optional decay, half-life and minimum-score arguments, into
 * a text list of hits that names each source file. ActiveMemoryCache runs a search to build a
 * prompt block, and MobileAgent places that block at the start of the system message it sends to
 * the model. setUp resets the workspace and adds six filler notes, so each test's own words are
 * rare in the set that is searched.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MemorySearchTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var memoryDir: File

    @Before
    fun setUp() {
        // Clearing the initialized flag lets initWorkspace run again for this test.
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        memoryDir = WorkspaceManager.INSTANCE.getMemoryDir()
        // Enough unrelated notes that bm25 weighs the rarer words.
        for (i in 1..6) note("misc-$i.md", "Shopping list $i\n\nbread milk eggs number $i\n")
    }

    private fun note(name: String, text: String, ageDays: Int = 0): File = File(memoryDir, name).apply {
        writeText(text)
        // Backdates the file by whole days. For example, ageDays = 60 sets it 60 × 86 400 000 ms
        // before now. The L suffix keeps that product in Long, and the decay test relies on this
        // age.
        setLastModified(System.currentTimeMillis() - ageDays * 86_400_000L)
    }

    /**
     * Builds a new tool for each search and blocks on its suspend execute.
     */
    private fun search(vararg args: Pair<String, Any?>): ApiResult = runBlocking {
        MemorySearchTool(context).execute(mapOf(*args))
    }

    @Test
    fun toolFindsTheNoteHoldingTheWordWithItsLine() {
        note("2026-01-02.md", "# Trip\n\nBooked the train.\nThe hotel in Lisbon is paid.\n")
        note("2026-01-03.md", "# Work\n\nQuarterly report sent to finance.\n")

        // Decay is switched off so that age plays no part. Only one note holds the word, and its
        // source is given relative to the workspace.
        val result = search("query" to "Lisbon", "temporalDecayEnabled" to false) as ApiResult.Success
        val text = result.data.toString()
        assertTrue(text, text.startsWith("Found `1` relevant memories:"))
        assertTrue(text, text.contains("Source: `memory/2026-01-02.md`#`1`"))
        assertTrue(text, text.contains("The hotel in Lisbon is paid."))
    }

    @Test
    fun newAndChangedNotesAreIndexedBeforeTheNextSearch() {
        // One tool instance serves both searches, so the second search shows that its index picks
        // up edits and new files made between calls.
        val tool = MemorySearchTool(context)
        val file = note("plans.md", "Visit Porto in spring\n")
        runBlocking {
            assertTrue(tool.execute(mapOf("query" to "Porto")).toString().contains("plans.md"))
            file.writeText("Visit Madrid in autumn\n")
            // The new modification time is set 5 s ahead, so the edited file's time differs from
            // the one the first search saw.
            file.setLastModified(System.currentTimeMillis() + 5000)
            note("later.md", "Porto again, by bus\n")
            val text = (tool.execute(mapOf("query" to "Porto")) as ApiResult.Success).data.toString()
            // plans.md no longer contains Porto and must drop out, while the new later.md must
            // appear.
            assertTrue(text, text.contains("later.md") && !text.contains("plans.md"))
        }
    }

    @Test
    fun olderNotesRankLowerAndMinScoreFilters() {
        note("old.md", "The garden needs tomatoes\n", ageDays = 60)
        note("new.md", "The garden needs tomatoes\n")
        // Both notes hold the same text, so only age separates them; with a 30-day half-life the
        // old note is two half-lives old. The range check also fails if either note is missing,
        // since indexOf then returns -1.
        val text = (search("query" to "tomatoes", "halfLifeDays" to 30) as ApiResult.Success).data.toString()
        assertTrue(text, text.indexOf("new.md") in 0 until text.indexOf("old.md"))

        // A minimum score of 0.99 removes every hit here, yet the result is still a success
        // carrying a fixed message.
        val none = search("query" to "tomatoes", "minScore" to 0.99) as ApiResult.Success
        assertEquals("No relevant memories found", none.data)
    }

    @Test
    fun topKFromTheSettingsLimitsResults() {
        note("a.md", "Climbing gear: rope\n")
        note("b.md", "Climbing shoes are worn out\n")
        ConfigManager.INSTANCE.init(context)
        // topK comes from the config, not from the arguments; the finally block puts 5 back for
        // later tests.
        ConfigManager.INSTANCE.set("agents.defaults.memorySearch.topK", 1)
        try {
            val text = (search("query" to "Climbing") as ApiResult.Success).data.toString()
            assertTrue(text, text.startsWith("Found `1` relevant memories:"))
        } finally {
            ConfigManager.INSTANCE.set("agents.defaults.memorySearch.topK", 5)
        }
    }

    @Test
    fun toolRejectsMissingOrBlankQuery() {
        assertEquals("Missing query parameter", (search() as ApiResult.Error).error)
        assertEquals("Query cannot be empty", (search("query" to "  ") as ApiResult.Error).error)
    }

    @Test
    fun activeMemoryFormatsWithFilePathAndDotDecimalsWhateverTheLocale() {
        note("pets.md", "Our cat is called Miso\n")
        val saved = Locale.getDefault()
        // German formatting uses a comma as the decimal separator; the relevance must still be
        // printed as "0." with a dot.
        Locale.setDefault(Locale.GERMANY)
        try {
            val cache = ActiveMemoryCache(context)
            val result = runBlocking { cache.searchOnIo("Miso") }
            assertEquals(1, result.resultCount)
            assertTrue(result.memoryContext, result.memoryContext.startsWith("### memory/pets.md#1\nRelevance: 0."))
            assertTrue(cache.wrapForPrompt(result.memoryContext).startsWith("<active_memory_plugin>"))
            // Blank memory text wraps to an empty string, so no empty block is added to the
            // prompt.
            assertEquals("", cache.wrapForPrompt(" "))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun aNoteMatchingTheUsersMessageReachesTheModelsRequest() = runBlocking {
        note("pets.md", "Our cat is called Miso\n")
        LlmStubServer("sk-test", "stub-model").use { server ->
            MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "stub-model")).runTurn("our cat Miso")
            // The first message of the request the server received is the system message, and the
            // memory block must lead it.
            val system = server.lastRequest().getJSONArray("messages").getJSONObject(0).getString("content")
            assertTrue(system, system.startsWith("<active_memory_plugin>") && system.contains("Our cat is called Miso"))
        }
    }
}
