/*
 * A singleton that returns fixed author text held in private constants: getAuthorInfo returns one
 * label string, while getContactLinks and getFullAuthorInfo each pair two constants in a new Pair
 * on every call.
 */
package com.fensavio.utils;
import kotlin.Pair;

import androidx.compose.runtime.internal.StabilityInferred;


/**
 * 作者签名工具类
 * 
 */
@StabilityInferred(parameters = 1)
public final class AuthorSignature {
    public static final int $stable = 0;
    private static final String AUTHOR_EMAIL = "author@mail.example";
    private static final String AUTHOR_GITHUB = "https://github.com/example-author/example-repo";
    private static final String AUTHOR_NAME = "示例作者";
    private static final String AUTHOR_WEBSITE = "https://site.example";
    /**
     * The sole instance, since the constructor is private.
     */
    public static final AuthorSignature INSTANCE = new AuthorSignature();

    private AuthorSignature() {
    }

    public final String getAuthorInfo() {
        return "作者：示例作者";
    }

    public final Pair getContactLinks() {
        return new Pair(AUTHOR_GITHUB, AUTHOR_WEBSITE);
    }

    public final Pair getFullAuthorInfo() {
        return new Pair(AUTHOR_NAME, AUTHOR_EMAIL);
    }

    public final boolean verifyIntegrity() {
        return true;
    }
}
