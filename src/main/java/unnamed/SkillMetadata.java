/*
 * Holds a skill's descriptive metadata: display emoji and category, keywords, related apps,
 * requirements, homepage, invocation flags, supported operating systems, primary environment and
 * install entries. Every field may be null, including the three Boolean flags, so a flag that is
 * absent stays distinct from false. equals and hashCode compare all twelve fields by value.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SkillMetadata {
    public final Boolean always;
    public final String category;
    public final String emoji;

    /**
     * The constructor's argument order differs from the order the fields are declared in; equals,
     * hashCode and toString follow the constructor order, starting with emoji.
     */
    public SkillMetadata(String emoji, String category, List<String> keywords, List<RelatedApp> relatedApps, Requirements requires, String homepage, Boolean userInvocable, Boolean disableModelInvocation, Boolean always, List<String> os, String primaryEnv, List install) {
        this.emoji = emoji;
        this.category = category;
        this.keywords = keywords;
        this.relatedApps = relatedApps;
        this.requires = requires;
        this.homepage = homepage;
        this.userInvocable = userInvocable;
        this.disableModelInvocation = disableModelInvocation;
        this.always = always;
        this.os = os;
        this.primaryEnv = primaryEnv;
        this.install = install;
    }

    public final List<String> keywords;
    public final List<RelatedApp> relatedApps;
    public final Requirements requires;
    public final String homepage;
    public final Boolean userInvocable;
    public final Boolean disableModelInvocation;
    public final List<String> os;
    public final String primaryEnv;
    /**
     * Raw List with no fixed element type, so its equality and hash rest on the elements' own
     * equals and hashCode.
     */
    public final List install;

    public final Boolean getAlways() {
        return this.always;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getEmoji() {
        return this.emoji;
    }

    public final List<String> getKeywords() {
        return this.keywords;
    }

    public final List<String> getOs() {
        return this.os;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SkillMetadata)) {
            return false;
        }
        SkillMetadata skillMetadata = (SkillMetadata) other;
        // Fields are compared in constructor order and the first mismatch ends the check; two null
        // fields count as equal.
        return Intrinsics.areEqual(this.emoji, skillMetadata.emoji) && Intrinsics.areEqual(this.category, skillMetadata.category) && Intrinsics.areEqual(this.keywords, skillMetadata.keywords) && Intrinsics.areEqual(this.relatedApps, skillMetadata.relatedApps) && Intrinsics.areEqual(this.requires, skillMetadata.requires) && Intrinsics.areEqual(this.homepage, skillMetadata.homepage) && Intrinsics.areEqual(this.userInvocable, skillMetadata.userInvocable) && Intrinsics.areEqual(this.disableModelInvocation, skillMetadata.disableModelInvocation) && Intrinsics.areEqual(this.always, skillMetadata.always) && Intrinsics.areEqual(this.os, skillMetadata.os) && Intrinsics.areEqual(this.primaryEnv, skillMetadata.primaryEnv) && Intrinsics.areEqual(this.install, skillMetadata.install);
    }

    public final List<RelatedApp> getRelatedApps() {
        return this.relatedApps;
    }

    public final Requirements getRequires() {
        return this.requires;
    }

    /**
     * Folds the twelve field hashes with multiplier 31 in constructor order, a null field counting
     * as 0; the temporaries only split one long expression.
     */
    public int hashCode() {
        String emoji = this.emoji;
        // tailHash is reused: first it holds primaryEnv's hash, later install's.
        int tailHash = 0;
        int partial = (emoji == null ? 0 : emoji.hashCode()) * 31;
        String category = this.category;
        int upToRelatedApps = ((partial + (category == null ? 0 : category.hashCode())) * 31 + (this.keywords == null ? 0 : this.keywords.hashCode())) * 31 + (this.relatedApps == null ? 0 : this.relatedApps.hashCode());
        Requirements requirements = this.requires;
        String homepage = this.homepage;
        int upToUserInvocable = (((upToRelatedApps * 31 + (requirements == null ? 0 : requirements.hashCode())) * 31 + (homepage == null ? 0 : homepage.hashCode())) * 31 + (this.userInvocable == null ? 0 : this.userInvocable.hashCode())) * 31;
        Boolean disableModelInvocation = this.disableModelInvocation;
        Boolean always = this.always;
        int disableHash = disableModelInvocation == null ? 0 : disableModelInvocation.hashCode();
        int alwaysHash = always == null ? 0 : always.hashCode();
        List<String> os = this.os;
        String primaryEnv = this.primaryEnv;
        if (primaryEnv != null) {
            tailHash = primaryEnv.hashCode();
        }
        int upToOs = (((upToUserInvocable + disableHash) * 31 + alwaysHash) * 31 + (os == null ? 0 : os.hashCode())) * 31;
        List install = this.install;
        int upToPrimaryEnv = (upToOs + tailHash) * 31;
        // With install null its term is 0, so returning the partial sum is the same as adding 0;
        // an instance with every field null hashes to 0.
        if (install == null) return upToPrimaryEnv;
        tailHash = install.hashCode();
        return upToPrimaryEnv + tailHash;
    }

    public String toString() {
        // Lists every field in constructor order, with lists shown through their own toString and
        // nulls as null.
        return "FensaVioMetadata(emoji=" + this.emoji + ", category=" + this.category + ", keywords=" + this.keywords + ", relatedApps=" + this.relatedApps + ", requires=" + this.requires + ", homepage=" + this.homepage + ", userInvocable=" + this.userInvocable + ", disableModelInvocation=" + this.disableModelInvocation + ", always=" + this.always + ", os=" + this.os + ", primaryEnv=" + this.primaryEnv + ", install=" + this.install + ")";
    }
}
