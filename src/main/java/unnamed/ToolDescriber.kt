/*
 * Turns a tool name and its argument map into a short display line. describeTool joins the strings
 * from ToolRegistry.emojiFor and ToolRegistry.titleEnFor with an argument hint from
 * describeByName. Names containing "__" go to describeNamespacedTool. Other names are lowercased,
 * stripped of underscores and matched to a per-tool describer, with describeGenericArgs as the
 * fallback. Shell commands are routed once more, by their leading word or an Android keyword, to
 * helpers that pull out paths, patterns, coordinates or URLs by splitting on spaces or by regex.
 * Nothing is cached or shared between calls; each method depends only on its arguments and the
 * ToolRegistry lookups.
 */
package unnamed

/**
 * Generates human-readable descriptions for tool calls.
 */
object ToolDescriber {
    
    /**
     * Describe a tool call for user display
     */
    fun describeTool(toolName: String, args: Map<String, Any?>): String {
        val category = toolCategory(toolName)
        val subject = toolSubject(toolName)
        val argHint = describeByName(toolName, args)
        // An empty hint drops the colon, so a tool whose args yield nothing shows only as category
        // and subject.
        return if (argHint.isNotEmpty()) "$category $subject: $argHint" else "$category $subject"
    }
    
    /**
     * Both prefixes come straight from ToolRegistry, so what they return for an unknown name
     * depends on that registry.
     */
    fun toolCategory(toolName: String): String = ToolRegistry.emojiFor(toolName)
    fun toolSubject(toolName: String): String = ToolRegistry.titleEnFor(toolName)
    
    /**
     * Describe arguments — dispatch by tool name, lowercased with underscores stripped
     */
    fun describeByName(toolName: String, args: Map<String, Any?>): String {
        // Namespaced tools (`server__tool`) have no hand-rolled describe*
        // counterpart and are handled separately.
        if (toolName.contains("__")) {
            // This check runs before normalization, so "web__search" is treated as namespaced and
            // never reaches the "websearch" branch below.
            return describeNamespacedTool(toolName, args)
        }
        // The name is lowercased and underscores are removed before matching, so "Web_Search"
        // becomes "websearch" and "memory_search" becomes "memorysearch". Any unmatched name,
        // including an empty one, falls through to describeGenericArgs.
        return when (toolName.lowercase().replace("_", "")) {
            "exec", "shell" -> describeExec(args)
            "read" -> describeRead(args)
            "write" -> describeWrite(args)
            "edit" -> describeEdit(args)
            "image" -> describeImage(args)
            "pdf" -> describePdf(args)
            "tts" -> describeTts(args)
            "videogenerate" -> describeVideoGenerate(args)
            "imagegenerate" -> describeImageGenerate(args)
            "musicgenerate" -> describeMusicGenerate(args)
            "websearch" -> describeWebSearch(args)
            "webfetch" -> describeWebFetch(args)
            "search", "memorysearch" -> describeSearchMemory(args)
            "sessionsyield" -> describeYield(args)
            "sessionspawn" -> describeSessionSpawn(args)
            "sessionssend" -> describeSessionSend(args)
            "browser" -> describeBrowser(args)
            else -> describeGenericArgs(args)
        }
    }

    /**
     * Short display names for argument keys, used by [describeGenericArgs].
     */
    val ARG_ALIASES = mapOf(
        "agentId"          to "agent",
        "sessionKey"       to "session",
        "targetId"         to "target",
        "targetUrl"        to "url",
        "nodeId"           to "node",
        "requestId"        to "request",
        "messageId"        to "message",
        "threadId"         to "thread",
        "channelId"        to "channel",
        "guildId"          to "guild",
        "userId"           to "user",
        "runTimeoutSeconds" to "timeout",
        "timeoutSeconds"   to "timeout",
        "includeTools"     to "tools",
        "packageName"      to "package",
        "appName"          to "app",
        "city_name"        to "city",
        "maxChars"         to "max chars",
    )

    /**
     * Generic describe for tools without a dedicated describer. Tries a list of
     * priority keys first; when none matches, a bounded listing of the args
     * (up to 4 items, values cut at 30 chars) is returned.
     */
    fun describeGenericArgs(args: Map<String, Any?>): String {
        // Order is significant: the first key with a non-empty value wins. For {"path": "a.txt",
        // "command": "ls"} the result is "command: ls", because "command" comes earlier in the
        // list.
        val priorityKeys = listOf(
            "command", "path", "url", "targetUrl", "targetId", "ref",
            "element", "node", "nodeId", "id", "requestId",
            "to", "channelId", "guildId", "userId",
            "name", "query", "pattern", "messageId",
        )
        for (key in priorityKeys) {
            // A missing key or a null value skips to the next key. Non-string values are shown
            // through toString, so an Int 5 becomes "5".
            val value = args[key]?.toString() ?: continue
            if (value.isNotEmpty()) {
                // Values longer than 40 characters are cut to 40 and given "...", so the shown
                // value is at most 43 characters.
                val display = if (value.length > 40) "${value.take(40)}..." else value
                // Only the key label is aliased. "targetId" shows as "target: …", while keys
                // without an alias, such as "command", show as they are.
                return "${ARG_ALIASES[key] ?: key}: $display"
            }
        }
        // No priority key matched — list up to four non-empty args instead.
        if (args.isEmpty()) return ""
        // Entries are taken in the map's own iteration order after nulls and empty strings are
        // removed, and at most four are kept. For example, {"maxRetry": 3, "mode": "fast"} gives
        // "max retry: 3 · mode: fast".
        val listing = args.entries
            .filter { it.value != null && it.value.toString().isNotEmpty() }
            .take(4)
            .joinToString(" · ") { (k, v) ->
                val kName = ARG_ALIASES[k] ?: camelToWords(k)
                // v cannot be null here, because the filter above removed null values.
                val vStr  = v.toString()
                // The per-item cut is 30 characters, tighter than the 40 used for a priority key,
                // so four items stay compact.
                val vDisp = if (vStr.length > 30) "${vStr.take(30)}..." else vStr
                "$kName: $vDisp"
            }
        return listing.ifEmpty { "" }
    }

    /**
     * Underscores and hyphens become spaces first. A space is then inserted only where a lowercase
     * letter or digit is followed by an uppercase letter, and the result is lowercased.
     * "maxRetryCount" gives "max retry count", while "HTTPServer" gives "httpserver", because the
     * run of capitals is never split.
     */
    fun camelToWords(camelCase: String): String {
        return camelCase
            .replace("_", " ")
            .replace("-", " ")
            .replace(Regex("([a-z0-9])([A-Z])"), "$1 $2")
            .lowercase()
    }

    fun describeNamespacedTool(toolName: String, args: Map<String, Any?>): String {
        // The split is limited to two parts, so serverId is everything after the first "__".
        // "srv__list_files" gives "list_files", and "a__b__c" gives "b__c".
        val serverId = toolName.split("__", limit = 2)
            .getOrNull(1) ?: ""

        // Prefer the explicit "action" arg
        val rawAction = args["action"]?.toString()?.takeIf { it.isNotBlank() } ?: serverId
        // Readable: "list_files" → "list files"
        val action = rawAction.replace("_", " ")
            .let { it.replaceFirstChar { c -> c.lowercase() } }

        // Extract a short detail from the most informative arg
        val detailKeys = listOf(
            "command", "path", "url", "name", "query", "target",
            "message", "prompt", "text", "location", "city", "city_name",
            "address", "keyword", "keywords", "input", "question",
            "package", "packageName", "appName", "id",
        )
        var detail: String? = null
        // Only one detail is taken: the first key in detailKeys with a non-empty value, summarized
        // by summarizeValue.
        for (key in detailKeys) {
            val v = args[key]?.toString()?.takeIf { it.isNotEmpty() } ?: continue
            if (key == "action") continue
            detail = summarizeValue(v)
            break
        }
        // If nothing found in priority keys, use up to two non-empty non-action args
        if (detail == null && args.isNotEmpty()) {
            // This fallback takes the first two qualifying args in map order and always skips
            // "action". Each value is summarized on its own, and the results are joined with " ·
            // ".
            val firstVals = args.entries
                .filter { it.key != "action" && it.value != null && it.value.toString().isNotEmpty() }
                .take(2)
                .map { summarizeValue(it.value.toString()) }
            if (firstVals.isNotEmpty()) detail = firstVals.joinToString(" · ")
        }

        // For example, "srv__get_weather" with {"city": "Paris"} gives "get weather · Paris". With
        // no usable args, only the action text is returned.
        return if (detail != null) "$action · $detail" else action
    }

    /**
     * These are character counts, not a real JSON parse. The checks look at the trimmed text, but
     * the length cut applies to the untrimmed value.
     */
    fun summarizeValue(value: String): String = when {
        // Each '{' is counted as one element. "[{…},{…}]" gives "[2 items]", while an array of
        // plain numbers such as "[1,2]" counts zero and is shown as "[array]".
        value.trim().startsWith("[") ->
            // JSON array — show element count
            "[${value.count { it == '{' }} items]".let {
                if (it == "[0 items]") "[array]" else it
            }
        // Each ':' is counted as one field, so {"a":1,"b":2} gives "{2 fields}". Colons inside
        // nested objects or string values also add to the count.
        value.trim().startsWith("{") ->
            // JSON object — show key count
            "{${value.count { it == ':' }} fields}".let {
                if (it == "{0 fields}") "{object}" else it
            }
        value.length > 30 -> value.take(30) + "..."
        else -> value
    }

    fun describeExec(args: Map<String, Any?>): String {
        // A missing command gives the generic "run command". A non-string value is described
        // through its toString.
        val command = args["command"]?.toString() ?: return "run command"
        
        // Branches are tried in order and the first match wins. Leading-word checks come before
        // the Android substring checks, so a command starting with "git " is described as git even
        // if it mentions dumpsys later. The Android checks use contains, so prefixes such as "adb
        // shell" still match.
        return when {
            // Git commands
            command.startsWith("git ") -> describeGit(command)
            // Package managers
            command.startsWith("npm ") -> describeNpm(command)
            // "pnpm " must be tested separately, because it does not start with "npm ".
            command.startsWith("pnpm ") -> describePnpm(command)
            command.startsWith("yarn ") -> describeYarn(command)
            // File operations
            command.startsWith("ls ") -> describeLs(command)
            command.startsWith("cat ") -> describeCat(command)
            command.startsWith("head ") || command.startsWith("tail ") -> describeHeadTail(command)
            command.startsWith("grep ") || command.startsWith("rg ") -> describeGrep(command)
            command.startsWith("find ") -> describeFind(command)
            command.startsWith("cp ") || command.startsWith("mv ") -> describeCopyMove(command)
            command.startsWith("rm ") -> describeRm(command)
            command.startsWith("mkdir ") -> describeMkdir(command)
            command.startsWith("touch ") -> describeTouch(command)
            // Network
            command.startsWith("curl ") || command.startsWith("wget ") -> describeCurl(command)
            // Android specific
            command.contains("screencap") -> "take screenshot"
            // "screencap" is tested before the input checks, so a command containing both is
            // described as a screenshot.
            command.contains("input tap") -> describeTap(command)
            command.contains("input swipe") -> describeSwipe(command)
            command.contains("input text") -> "input text"
            command.contains("input keyevent") -> describeKeyEvent(command)
            command.contains("am start") -> "launch app"
            command.contains("am force-stop") -> "stop app"
            command.contains("pm list") -> "list apps"
            command.contains("dumpsys") -> "system info"
            // Default: truncate
            else -> if (command.length > 50) "${command.take(50)}..." else command
        }
    }
    
    // Git command descriptions
    fun describeGit(command: String): String {
        // mapOf keeps declaration order, and the loop below returns on the first entry found as a
        // substring anywhere in the command. When several subcommand words appear, the earlier
        // entry in this list wins.
        val subcommand = mapOf(
            "status" to "check git status",
            "diff" to "check git diff",
            "log" to "view git history",
            "show" to "show git object",
            "branch" to "list git branches",
            "checkout" to "switch git branch",
            "switch" to "switch git branch",
            "commit" to "create git commit",
            "pull" to "pull git changes",
            "push" to "push git changes",
            "fetch" to "fetch git changes",
            "merge" to "merge git changes",
            "rebase" to "rebase git branch",
            "add" to "stage git changes",
            "restore" to "restore git files",
            "reset" to "reset git state",
            "stash" to "stash git changes",
        )
        
        for ((cmd, desc) in subcommand) {
            // The leading space keeps a word like "status" from matching inside another token
            // without a space. "git push origin main" finds " push" and returns "push git
            // changes".
            if (command.contains(" $cmd") || command.contains(" --$cmd")) {
                return desc
            }
        }
        // This is reached when no listed word appears, for example with "git clone …".
        return "run git command"
    }
    
    // npm command descriptions
    fun describeNpm(command: String): String {
        val subcommand = mapOf(
            "install" to "install npm packages",
            "i" to "install npm packages",
            "add" to "install npm packages",
            "uninstall" to "uninstall npm package",
            "remove" to "uninstall npm package",
            "run" to "run npm script",
            "test" to "run npm tests",
            "build" to "build npm project",
            "start" to "start npm project",
            "update" to "update npm packages",
            "list" to "list npm packages",
            "ls" to "list npm packages",
        )
        
        for ((cmd, desc) in subcommand) {
            // "i" is matched only as the exact second token, because " i" as a substring would
            // match any later word beginning with i. "npm i lodash" splits to ["npm", "i",
            // "lodash"], so token 1 is "i", which maps to install.
            val matches = if (cmd == "i") {
                command.split(" ").getOrNull(1) == cmd
            } else {
                // Entries are checked in order, so for "npm install x" the "install" entry matches
                // first.
                command.contains(" $cmd") || command.startsWith("npm $cmd")
            }
            if (matches) {
                return desc
            }
        }
        return "run npm command"
    }
    
    // pnpm command descriptions
    fun describePnpm(command: String): String {
        val subcommand = mapOf(
            "install" to "install pnpm packages",
            "add" to "install pnpm packages",
            "remove" to "uninstall pnpm package",
            "run" to "run pnpm script",
            "test" to "run pnpm tests",
            "build" to "build pnpm project",
        )
        
        for ((cmd, desc) in subcommand) {
            // This is a plain substring test in map order, with the same first-entry-wins rule as
            // describeGit.
            if (command.contains(" $cmd")) {
                return desc
            }
        }
        return "run pnpm command"
    }
    
    // yarn command descriptions
    fun describeYarn(command: String): String {
        val subcommand = mapOf(
            "add" to "install yarn package",
            "remove" to "uninstall yarn package",
            "run" to "run yarn script",
            "test" to "run yarn tests",
            "build" to "build yarn project",
        )
        
        for ((cmd, desc) in subcommand) {
            // Unlike pnpm, there is no "install" entry, so "yarn install" falls back to "run yarn
            // command".
            if (command.contains(" $cmd")) {
                return desc
            }
        }
        return "run yarn command"
    }
    
    // File operation descriptions
    fun describeLs(command: String): String {
        // The last token that is neither the command word nor a flag is taken as the path. "ls -la
        // /tmp" gives "/tmp", while "ls -la" leaves nothing and gives "list files".
        val path = command.split(" ").lastOrNull { it != "ls" && !it.startsWith("-") }
        return if (path != null) "list files in $path" else "list files"
    }
    
    fun describeCat(command: String): String {
        val path = command.split(" ").lastOrNull { it != "cat" && !it.startsWith("-") }
        return if (path != null) "show $path" else "show output"
    }
    
    fun describeHeadTail(command: String): String {
        // Because describeExec only sends commands starting with "head " or "tail " here, a false
        // result means tail.
        val isHead = command.startsWith("head")
        val action = if (isHead) "first" else "last"
        // Only the spaced form "-n 20" is recognized. The forms "-n20" and "-20" leave lines null.
        val lines = Regex("-n\\s+(\\d+)").find(command)?.groupValues?.get(1)
        val path = command.split(" ").lastOrNull { it != "head" && it != "tail" && !it.startsWith("-") }
        
        // "head -n 20 app.log" gives "show first 20 lines of app.log".
        return if (lines != null && path != null) {
            "show $action $lines lines of $path"
        } else if (lines != null) {
            "show $action $lines lines"
        } else if (path != null) {
            "show $path"
        } else {
            "show ${if (isHead) "head" else "tail"} output"
        }
    }
    
    fun describeGrep(command: String): String {
        // A pattern is found only after -e. A bare pattern such as "grep foo file.txt" leaves it
        // null, and the last non-flag token, "file.txt", gives "search in file.txt".
        val pattern = Regex("-e\\s+['\"]?([^'\"]+)['\"]?").find(command)?.groupValues?.get(1)
        val path = command.split(" ").lastOrNull { !it.startsWith("-") && it != "grep" && it != "rg" }
        
        return if (pattern != null && path != null) {
            "search \"$pattern\" in $path"
        } else if (pattern != null) {
            "search \"$pattern\""
        } else if (path != null) {
            "search in $path"
        } else {
            "search text"
        }
    }
    
    fun describeFind(command: String): String {
        val pattern = Regex("-name\\s+['\"]?([^'\"]+)['\"]?").find(command)?.groupValues?.get(1)
        // The search root is taken only from the second token, and only if that token is not a
        // flag. "find . -name x" gives ".", while "find -name x" gives no path.
        val path = command.split(" ").getOrNull(1)?.takeIf { !it.startsWith("-") }
        
        return if (pattern != null && path != null) {
            "find files named \"$pattern\" in $path"
        } else if (pattern != null) {
            "find files named \"$pattern\""
        } else if (path != null) {
            "find files in $path"
        } else {
            "find files"
        }
    }
    
    fun describeCopyMove(command: String): String {
        val action = if (command.startsWith("cp")) "copy" else "move"
        // Flags are removed before indexing, so token 0 is cp or mv, token 1 the source and token
        // 2 the destination. "cp -r a b" gives "copy a to b". Any further operands are ignored.
        val parts = command.split(" ").filter { !it.startsWith("-") }
        val src = parts.getOrNull(1)
        val dst = parts.getOrNull(2)
        
        return if (src != null && dst != null) {
            "$action $src to $dst"
        } else if (src != null) {
            "$action $src"
        } else {
            "$action files"
        }
    }
    
    fun describeRm(command: String): String {
        // As with ls, the last non-flag operand is used, so "rm -rf build dist" gives "remove
        // dist".
        val path = command.split(" ").lastOrNull { it != "rm" && !it.startsWith("-") }
        return if (path != null) "remove $path" else "remove files"
    }
    
    fun describeMkdir(command: String): String {
        val path = command.split(" ").lastOrNull { it != "mkdir" && !it.startsWith("-") }
        return if (path != null) "create folder $path" else "create folder"
    }
    
    fun describeTouch(command: String): String {
        val path = command.split(" ").lastOrNull { it != "touch" && !it.startsWith("-") }
        return if (path != null) "create file $path" else "create file"
    }
    
    // Network operation descriptions
    fun describeCurl(command: String): String {
        // The first http or https URL anywhere in the command is used, with its scheme kept, and
        // cut to 50 characters.
        val url = Regex("https?://[^\\s]+").find(command)?.value
        return if (url != null) "fetch ${url.take(50)}" else "fetch url"
    }
    
    // Android shell descriptions
    fun describeTap(command: String): String {
        // Both coordinates must be digit runs separated by single spaces. "input tap 540 1200"
        // gives "tap (540, 1200)".
        val coords = Regex("input tap (\\d+) (\\d+)").find(command)
        return if (coords != null) {
            "tap (${coords.groupValues[1]}, ${coords.groupValues[2]})"
        } else {
            "tap screen"
        }
    }
    
    fun describeSwipe(command: String): String {
        // All four numbers are required. A swipe that also has a duration still matches on its
        // first four numbers.
        val coords = Regex("input swipe (\\d+) (\\d+) (\\d+) (\\d+)").find(command)
        return if (coords != null) {
            "swipe (${coords.groupValues[1]},${coords.groupValues[2]}) → (${coords.groupValues[3]},${coords.groupValues[4]})"
        } else {
            "swipe screen"
        }
    }
    
    fun describeKeyEvent(command: String): String {
        val keyCodes = mapOf(
            "3" to "HOME",
            "4" to "BACK",
            "24" to "Vol+",
            "25" to "Vol-",
            "26" to "Power",
            "27" to "Camera",
        )
        // Codes not in the table are shown as "Key" followed by the number, so "keyevent 99" gives
        // "press Key 99".
        val keyCode = Regex("keyevent (\\d+)").find(command)?.groupValues?.get(1)
        return if (keyCode != null) {
            "press ${keyCodes[keyCode] ?: "Key $keyCode"}"
        } else {
            "press key"
        }
    }

    fun describeRead(args: Map<String, Any?>): String {
        val path = args["path"]?.toString() ?: return "read file"
        // The "as? Int" casts yield null for non-Int numbers such as Long or Double, so offset and
        // limit are then treated as absent.
        val offset = args["offset"] as? Int
        val limit  = args["limit"]  as? Int
        val name   = displayPath(path)
        return when {
            offset != null && limit != null -> "lines ${offset}-${offset + limit - 1} from $name"
            limit  != null                  -> "first $limit lines of $name"
            else                            -> "from $name"
        }
    }

    fun describeWrite(args: Map<String, Any?>): String {
        val path    = args["path"]?.toString() ?: return "write file"
        val content = args["content"]?.toString()
        val name    = displayPath(path)
        // The size is the content string's length in UTF-16 characters. A missing content leaves
        // off the size suffix.
        val size    = content?.let { " (${it.length} chars)" } ?: ""
        return "to $name$size"
    }

    fun describeEdit(args: Map<String, Any?>): String {
        val path  = args["path"]?.toString() ?: return "edit file"
        // A non-list value for "edits" is treated as absent, and only the element count of a list
        // is shown.
        val edits = args["edits"] as? List<*>
        val name  = displayPath(path)
        return if (edits != null) "in $name (${edits.size} edits)" else "in $name"
    }

    fun describeImage(args: Map<String, Any?>): String {
        val image  = args["image"]?.toString()
        val prompt = args["prompt"]?.toString()
        return when {
            // Only the image argument affects the text. Without it, the result is the fixed
            // "analyze image".
            image != null -> "analyze ${displayPath(image)}"
            else          -> "analyze image"
        }
    }

    fun describePdf(args: Map<String, Any?>): String {
        val pdf    = args["pdf"]?.toString() ?: return "analyze PDF"
        val prompt = args["prompt"]?.toString()
        // Only the PDF path appears in the text.
        return if (prompt != null) "analyze ${displayPath(pdf)}" else "analyze ${displayPath(pdf)}"
    }

    fun describeTts(args: Map<String, Any?>): String {
        val text = args["text"]?.toString() ?: return "speak"
        // Texts longer than 30 characters are cut to 30 and given "...".
        return if (text.length > 30) "speak: ${text.take(30)}..." else "speak: $text"
    }

    fun describeVideoGenerate(args: Map<String, Any?>): String {
        val prompt = args["prompt"]?.toString() ?: return "generate video"
        return if (prompt.length > 30) "generate: ${prompt.take(30)}..." else "generate: $prompt"
    }

    fun describeImageGenerate(args: Map<String, Any?>): String {
        val prompt = args["prompt"]?.toString() ?: return "generate image"
        return if (prompt.length > 30) "generate: ${prompt.take(30)}..." else "generate: $prompt"
    }

    fun describeMusicGenerate(args: Map<String, Any?>): String {
        val prompt = args["prompt"]?.toString() ?: return "generate music"
        return if (prompt.length > 30) "generate: ${prompt.take(30)}..." else "generate: $prompt"
    }

    fun describeWebSearch(args: Map<String, Any?>): String {
        val query = args["query"]?.toString() ?: return "search web"
        // The count is shown only when it is an Int.
        val count = args["count"] as? Int
        return if (count != null) "for \"$query\" (top $count)" else "for \"$query\""
    }

    fun describeWebFetch(args: Map<String, Any?>): String {
        val url = args["url"]?.toString() ?: return "fetch url"
        return "from ${shortenUrl(url)}"
    }

    fun describeSearchMemory(args: Map<String, Any?>): String {
        val query      = args["query"]?.toString() ?: return "search memory"
        val maxResults = args["maxResults"] as? Int
        return if (maxResults != null) "for \"$query\" (top $maxResults)" else "for \"$query\""
    }

    fun describeSessionSpawn(args: Map<String, Any?>): String {
        val task    = args["task"]?.toString() ?: return "spawn session"
        val agentId = args["agentId"]?.toString()
        return when {
            // With an agent id, the task is cut to 30 characters without "...". Without one, "..."
            // marks the cut.
            agentId != null -> "spawn $agentId: ${task.take(30)}"
            task.length > 30 -> "spawn: ${task.take(30)}..."
            else             -> "spawn: $task"
        }
    }

    fun describeSessionSend(args: Map<String, Any?>): String {
        val message    = args["message"]?.toString() ?: return "send message"
        val sessionKey = args["sessionKey"]?.toString()
        return when {
            // The same rule as describeSessionSpawn applies: with a session key, the message is
            // cut to 30 characters without "...".
            sessionKey != null -> "to $sessionKey: ${message.take(30)}"
            message.length > 30 -> "send: ${message.take(30)}..."
            else               -> "send: $message"
        }
    }

    fun describeYield(args: Map<String, Any?>): String {
        val message = args["message"]?.toString()
        // The message is cut to 30 characters with no ellipsis. A missing message gives "yield
        // turn".
        return if (message != null) "yield: ${message.take(30)}" else "yield turn"
    }

    // Browser action descriptions
    fun describeBrowser(args: Map<String, Any?>): String {
        // "navigate" and "open" share one format, and either one without a url shows "open
        // browser". Unknown actions are returned as they are.
        val action = args["action"]?.toString() ?: return "browser"
        val url    = args["url"]?.toString()
        return when (action) {
            "navigate"   -> "open ${url?.let { shortenUrl(it) } ?: "browser"}"
            "snapshot"   -> "get page snapshot"
            "click"      -> "click element"
            "type"       -> "type text"
            "screenshot" -> "take screenshot"
            "open"       -> "open ${url?.let { shortenUrl(it) } ?: "browser"}"
            else         -> action
        }
    }
    
    // Helper functions
    fun shortenUrl(url: String): String {
        return url
            .removePrefix("https://")
            .removePrefix("http://")
            .take(40)
    }
    
    /**
     * The path is returned unchanged, so the read, write, edit, image and pdf descriptions show it
     * at full length.
     */
    fun displayPath(path: String): String {
        // Paths are shown in full
        return path
    }
}
