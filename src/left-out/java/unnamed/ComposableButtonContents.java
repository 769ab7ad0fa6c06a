/*
 * Holds one shared composable-lambda wrapper for each button or text content singleton. Each
 * wrapper is created once in a static field and handed out through a getter, so every caller
 * reuses the same instance. Four of them wrap the download, delete, plain and alt button contents.
 */
package unnamed;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Composable lambda singletons used as button and text contents.
 */
public final class ComposableButtonContents {

    /**
     * Each wrapper gets its own integer key, and no two fields use the same one.
     */
    public static Function3 downloadButtonContent =
        ComposableLambdaKt.composableLambdaInstance(-1198479578, false, DownloadButtonContent.INSTANCE);

    public static Function3 deleteButtonContent =
        ComposableLambdaKt.composableLambdaInstance(-1919555763, false, DeleteButtonContent.INSTANCE);

    public static Function3 plainTextButtonContent =
        ComposableLambdaKt.composableLambdaInstance(1945815559, false, PlainTextButtonContent.INSTANCE);

    public static Function3 altTextButtonContent =
        ComposableLambdaKt.composableLambdaInstance(-196044919, false, AltTextButtonContent.INSTANCE);

    /**
     * This lambda takes no row scope, unlike the four button contents above, so it implements Function2
     * rather than Function3.
     */
    public static Function2 textContent =
        ComposableLambdaKt.composableLambdaInstance(1015735758, false, TextContent.INSTANCE);

    public static final ComposableButtonContents INSTANCE = new ComposableButtonContents();

    /**
     * The getters read public, non-final static fields, so assigning a new value to a field
     * changes what later callers receive.
     */
    public final Function3 getDownloadButtonContent() {
        return downloadButtonContent;
    }

    public final Function3 getDeleteButtonContent() {
        return deleteButtonContent;
    }

    public final Function3 getPlainTextButtonContent() {
        return plainTextButtonContent;
    }

    public final Function3 getAltTextButtonContent() {
        return altTextButtonContent;
    }

    public final Function2 getTextContent() {
        return textContent;
    }
}
