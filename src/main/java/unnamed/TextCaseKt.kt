package unnamed

import java.util.Locale

/**
 * A multi-char uppercase form keeps only its first char upper, e.g. 'ß' becomes "Ss".
 */
internal fun capitalize(char: Char): String {
  val uppercase = char.toString().uppercase(Locale.ROOT)
  if (uppercase.length > 1) {
    // U+0149 keeps its full uppercase form; others get the tail lowercased
    if (char != '\u0149') {
      return uppercase[0] + uppercase.substring(1).lowercase(Locale.ROOT)
    }
    return uppercase
  }
  // Title case can differ from upper case, e.g. 'ǆ' becomes 'ǅ'.
  return char.titlecaseChar().toString()
}
