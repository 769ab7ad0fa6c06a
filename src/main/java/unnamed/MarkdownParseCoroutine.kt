/*
 * Parses Markdown text with the given commonmark parser and returns the document root node.
 */
package unnamed

import org.commonmark.node.Node
import org.commonmark.parser.Parser

suspend fun parseMarkdown(parser: Parser, text: String): Node =
    parser.parse(text)
