/*
 * Shrinks old tool results in a session's message list when they take a large share of its text.
 * prune applies its gates in order: a non-empty list, a cooldown of ttlMillis since the last
 * change, at least minAssistantMessages assistant messages, at least minToolChars of tool results,
 * and a tool ratio of at least minToolRatio. It then soft-trims eligible tool results before a
 * cutoff through trimToolResult; if tool results still dominate, it replaces them with a
 * placeholder. The input list is left as it is and a new list is returned once the gates pass.
 * lastPruneTime, kept across calls, changes only when some result text changed.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

/**
 * Context Pruner: soft-trims and, if still needed, clears old tool results
 * when they take up a large share of the conversation context.
 */
public final class ContextPruner {
	public static final int MAX_LEVEL = 8;

	public static final class Companion {
	}

	public static final Companion Companion = new Companion();
    public String cacheTtlMode = "cache-ttl";
    public int keepLastAssistant = 1;
    public int minAssistantMessages = 3;
    public float minToolRatio = 0.3F;
    public float hardClearRatio = 0.5F;
    /**
     * Soft-trim settings: results longer than 4000 chars keep their first and last 1500 chars. A
     * 10000-char result becomes 1500 chars plus a 29-char marker plus 1500 chars, 3029 chars in
     * all.
     */
    public int softTrimMaxChars = 4000;
    public int softTrimHeadChars = 1500;
    public int softTrimTailChars = 1500;
    /**
     * Both the first gate and the hard-clear pass require at least this many tool-result chars.
     */
    public int minToolChars = 50000;
    /**
     * Cooldown of 300000 ms, five minutes, after a prune that changed something.
     */
    public long ttlMillis = 300000L;
    /**
     * 0 means no prune has changed anything yet, so the cooldown check is skipped.
     */
    public long lastPruneTime = 0L;
    
    @NotNull
    public final List<SessionMessage> prune(@NotNull final List<SessionMessage> messages) {
        if (messages.isEmpty()) {
            return messages;
        }
        final long currentTime = System.currentTimeMillis();
        // For example, a change made 120 s ago with the 300 s default returns the list untouched.
        if (this.lastPruneTime > 0L && currentTime - this.lastPruneTime < this.ttlMillis) {
            Log.d("ContextPruner", "Skip pruning: cache-ttl not elapsed (" + (currentTime - this.lastPruneTime) / 1000L + "s < " + this.ttlMillis / 1000L + "s)");
            return messages;
        }
        // Collects the positions of assistant messages. Roles user, assistant, tool, assistant,
        // tool, assistant, assistant give 1, 3, 5, 6.
        final ArrayList assistantIndices = new ArrayList();
        int count = 0;
        for (final Object item : messages) {
            if (count >= 0) {
				Object assistantIndex;
				if (((SessionMessage) item).getRole() == MessageRole.ASSISTANT) {
					assistantIndex = count;
				} else {
					assistantIndex = null;
				}

				if (assistantIndex != null) {
					assistantIndices.add(assistantIndex);
				}
			}
			else {
				CollectionsKt.throwIndexOverflow();
			}

			++count;
        }

        if (assistantIndices.size() < this.minAssistantMessages) {
            Log.d("ContextPruner", "Skip pruning: only " + assistantIndices.size() + " assistant messages");
            return messages;
        }
        final ArrayList<SessionMessage> toolResults = new ArrayList<>();
        for (final Object element : messages) {
            if (((SessionMessage) element).getRole() == MessageRole.TOOL && ((SessionMessage) element).getToolResult() != null) {
                toolResults.add((SessionMessage) element);
            }
        }

        int totalToolChars = 0;
        for (final SessionMessage toolMsg : toolResults) {
            final String toolResult = toolMsg.getToolResult();
            totalToolChars += toolResult.length();
        }

        if (totalToolChars < this.minToolChars) {
            Log.d("ContextPruner", "Skip pruning: only " + totalToolChars + " chars in tool results");
            return messages;
        }
        int totalChars = totalToolChars;
        for (final SessionMessage msg : messages) {
            totalChars += msg.getContent().length();
        }

        // Divides tool-result length by tool-result plus message content length. E.g. 60000 tool
        // chars with 150000 content chars gives about 0.29, so pruning is skipped.
        final float toolRatio = (float) totalToolChars / totalChars;
        if (toolRatio < this.minToolRatio) {
            Log.d("ContextPruner", "Skip pruning: tool ratio " + toolRatio + " < " + this.minToolRatio);
            return messages;
        }
        Log.i("ContextPruner", "Pruning context: " + totalToolChars + " chars in tool results (ratio: " + toolRatio + ")");
        // The cutoff is the position of the minAssistantMessages-th assistant message from the
        // end. With assistants at 1, 4, 7 and 10 and the default 3, the cutoff is 4, so only tool
        // results at indices 0 to 3 can be trimmed and everything from the third-last assistant
        // reply on stays intact.
        int cutoffIndex = (int)assistantIndices.get(assistantIndices.size() - this.minAssistantMessages);
        int userIndex = 0;
        for (final Object item : messages) {
            if (((SessionMessage) item).getRole() == MessageRole.USER) {
                break;
            }

			++userIndex;
        }

        // -1 when there is no user message at all
        int firstUserIndex;
        if (userIndex < messages.size()) {
            firstUserIndex = userIndex;
        }
        else {
            firstUserIndex = -1;
        }

        // If the first user message lies after the cutoff, the cutoff moves up to it. A cutoff of
        // 4 with the first user message at 6 gives 6, making indices 0 to 5 eligible.
        if (firstUserIndex >= 0) {
            cutoffIndex = Math.max(cutoffIndex, firstUserIndex);
        }
        final ArrayList<SessionMessage> pruned = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable)messages, 10));
        int index = 0;
        boolean changed = false;
        for (final Object item : messages) {
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            final SessionMessage msg2 = (SessionMessage)item;
            SessionMessage prunedMsg = msg2;
            // Soft pass: only tool results before the cutoff go through trimToolResult, and
            // changed records whether any text actually differs.
            if (msg2.getRole() == MessageRole.TOOL && msg2.getToolResult() != null && index < cutoffIndex) {
                prunedMsg = this.trimToolResult(msg2, false);
                if (!Intrinsics.areEqual((Object)prunedMsg.getToolResult(), (Object)msg2.getToolResult())) {
                    changed = true;
                }
            }

            pruned.add(prunedMsg);
            ++index;
        }

        int currentTotal = 0;
        for (final SessionMessage msg3 : pruned) {
            final String toolResult2 = msg3.getToolResult();
            // This ratio counts both tool results and content, like the first check. E.g. 60000
            // remaining tool chars over a 100000 total gives 0.6, so the hard clear runs.
            currentTotal += ((toolResult2 != null) ? toolResult2.length() : 0) + msg3.getContent().length();
        }

        final ArrayList<SessionMessage> toolResults2 = new ArrayList<>();
        for (final Object element : pruned) {
            if (((SessionMessage) element).getRole() == MessageRole.TOOL && ((SessionMessage) element).getToolResult() != null) {
                toolResults2.add((SessionMessage) element);
            }
        }

        int remainingToolChars = 0;
        for (final SessionMessage ts : toolResults2) {
            final String tsr = ts.getToolResult();
            remainingToolChars += tsr.length();
        }

        // Stays 0 when the pruned list has no text at all, which keeps the hard clear from
        // running.
        float currentRatio = 0.0f;
        if (currentTotal > 0) {
            currentRatio = (float)remainingToolChars / currentTotal;
        }

        // Hard pass: it needs both the ratio and the absolute size. It reuses the soft-trimmed
        // list and the same cutoff, so every eligible result, trimmed or short, becomes the
        // placeholder.
        if (currentRatio >= this.hardClearRatio && remainingToolChars >= this.minToolChars) {
            final ArrayList<SessionMessage> cleared = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable)pruned, 10));
            int clearIndex = 0;
            for (final Object item : pruned) {
                if (clearIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                final SessionMessage msg4 = (SessionMessage)item;
                SessionMessage clearedMsg = msg4;
                if (msg4.getRole() == MessageRole.TOOL && msg4.getToolResult() != null && clearIndex < cutoffIndex) {
                    clearedMsg = this.trimToolResult(msg4, true);
                    if (!Intrinsics.areEqual((Object)clearedMsg.getToolResult(), (Object)msg4.getToolResult())) {
                        changed = true;
                    }
                }

                cleared.add(clearedMsg);
                ++clearIndex;
            }

            List<SessionMessage> result = cleared;
            // The cooldown restarts only when some text changed, so a pass that found nothing to
            // trim lets the next call try again at once.
            if (changed) {
                this.lastPruneTime = System.currentTimeMillis();
                Log.i("ContextPruner", "\u2705 Pruning done: soft-trim → hard-clear path, TTL reset");
            }
            return result;
        }

        if (changed) {
            this.lastPruneTime = System.currentTimeMillis();
            Log.i("ContextPruner", "\u2705 Pruning done: soft-trim → hard-clear path, TTL reset");
        }
        return (List)pruned;
    }

	/**
	 * Returns msg itself when there is nothing to do: no tool result, or soft mode with at most
	 * softTrimMaxChars chars. Otherwise it returns a copy built with either the fixed placeholder
	 * (hard clear, any length) or the head, marker and tail text.
	 */
	public final SessionMessage trimToolResult(final SessionMessage msg, final boolean hardClear) {
		final String content = msg.getToolResult();
		if (content == null) {
			return msg;
		}
		if (hardClear) {
			Log.d("ContextPruner", "Hard-cleared tool result: " + content.length() + " chars");
			return SessionMessage.copy$default(msg, null, null, null, null, null, null, null, null, null, null, null, "[Old tool result content cleared]", null, null, null, null, null, null, false, 522239, null);
		}
		if (content.length() <= this.softTrimMaxChars) {
			return msg;
		}
		// Content here is over softTrimMaxChars, so with the defaults (4000 against 1500 + 1500)
		// the head and tail never overlap.
		final String head = StringsKt.take(content, this.softTrimHeadChars);
		final String tail = StringsKt.takeLast(content, this.softTrimTailChars);
		final String trimmed = head + "\n\n... [content trimmed] ...\n\n" + tail;
		Log.d("ContextPruner", "Soft-trimmed tool result: " + content.length() + " -> " + trimmed.length() + " chars");
		return SessionMessage.copy$default(msg, null, null, null, null, null, null, null, null, null, null, null, trimmed, null, null, null, null, null, null, false, 522239, null);
	}

}
