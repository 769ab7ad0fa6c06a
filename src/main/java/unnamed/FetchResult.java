/*
 * Immutable value of eight fields. url, content and format must be non-null, while title, excerpt,
 * author and publishedDate may be null. equals, hashCode and toString take in all eight. A second
 * constructor fills in defaults for omitted trailing arguments from a bit mask, then delegates to
 * the first.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

public final class FetchResult {
    public final String author;
    public final String content;
    public final String excerpt;
    public final String format;
    public final String publishedDate;
    public final String title;
    public final String url;
    public final int wordCount;

    public FetchResult(String url, String title, String content,
            String excerpt, String author, String publishedDate,
            int wordCount, String format) {
        // A null url, content or format throws here before any field is stored; the other strings
        // are accepted as null.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(format, "format");
        this.url = url;
        this.title = title;
        this.content = content;
        this.excerpt = excerpt;
        this.author = author;
        this.publishedDate = publishedDate;
        this.wordCount = wordCount;
        this.format = format;
    }

    /**
     * Bit values 16, 32, 64 and 128 mark author, publishedDate, wordCount and format as omitted;
     * these become null, null, 0 and "markdown". Lower bits are ignored, so url, title, content
     * and excerpt are always taken as given. Example: mask 192 keeps author and date, and sets
     * wordCount to 0 and format to "markdown".
     */
    public FetchResult(String url, String title, String content, String excerpt, String author, String publishedDate,
            int wordCount, String format, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(url, title, content, excerpt, (mask & 16) != 0 ? null : author, (mask & 32) != 0 ? null : publishedDate,
                (mask & 64) != 0 ? 0 : wordCount, (mask & 128) != 0 ? "markdown" : format);
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getExcerpt() {
        return this.excerpt;
    }

    public final String getFormat() {
        return this.format;
    }

    public final String getPublishedDate() {
        return this.publishedDate;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getWordCount() {
        return this.wordCount;
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor order, multiplying by 31 before each add, and nullable
        // fields add 0 when null. equals compares the same eight fields, which keeps equal objects
        // at equal hashes, so a field added to one must also go into the other.
        return (((((((((((((this.url.hashCode() * 31)
                + (this.title == null ? 0 : this.title.hashCode())) * 31)
                + this.content.hashCode()) * 31)
                + (this.excerpt == null ? 0 : this.excerpt.hashCode())) * 31)
                + (this.author == null ? 0 : this.author.hashCode())) * 31)
                + (this.publishedDate == null ? 0 : this.publishedDate.hashCode())) * 31)
                + Integer.hashCode(this.wordCount)) * 31)
                + this.format.hashCode();
    }

    @Override
    public String toString() {
        String url = this.url;
        String title = this.title;
        String content = this.content;
        String excerpt = this.excerpt;
        String author = this.author;
        String publishedDate = this.publishedDate;
        int wordCount = this.wordCount;
        String format = this.format;
        // Every field is printed, the full content included, so the string grows with the content.
        return "FetchResult(url=" + url + ", title=" + title + ", content=" + content + ", excerpt="
                + excerpt + ", author=" + author + ", publishedDate=" + publishedDate + ", wordCount=" + wordCount + ", format="
                + format + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FetchResult)) {
            return false;
        }
        FetchResult fetchResult = (FetchResult) obj;
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals, so the
        // nullable fields need no separate checks.
        return Intrinsics.areEqual(this.url, fetchResult.url)
                && Intrinsics.areEqual(this.title, fetchResult.title)
                && Intrinsics.areEqual(this.content, fetchResult.content)
                && Intrinsics.areEqual(this.excerpt, fetchResult.excerpt)
                && Intrinsics.areEqual(this.author, fetchResult.author)
                && Intrinsics.areEqual(this.publishedDate, fetchResult.publishedDate)
                && this.wordCount == fetchResult.wordCount
                && Intrinsics.areEqual(this.format, fetchResult.format);
    }
}
