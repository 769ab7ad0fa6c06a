package unnamed;

import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Composable lambda singletons used as button and text contents.
 */
public final class ComposableButtonContents {

    /**
     * Each lambda is built once when the class loads and shared by every caller. The numeric key
     * passed with each lambda must stay the same for that lambda.
     */
    public static v20 downloadButtonContent =
        ComposableLambdaKt.composableLambdaInstance(-1198479578, false, DownloadButtonContent.INSTANCE);

    public static v20 deleteButtonContent =
        ComposableLambdaKt.composableLambdaInstance(-1919555763, false, DeleteButtonContent.INSTANCE);

    public static v20 plainTextButtonContent =
        ComposableLambdaKt.composableLambdaInstance(1945815559, false, PlainTextButtonContent.INSTANCE);

    public static v20 altTextButtonContent =
        ComposableLambdaKt.composableLambdaInstance(-196044919, false, AltTextButtonContent.INSTANCE);

    /**
     * This lambda takes no row scope, unlike the four button contents above, so it implements u20
     * rather than v20.
     */
    public static u20 textContent =
        ComposableLambdaKt.composableLambdaInstance(1015735758, false, TextContent.INSTANCE);

    public static final ComposableButtonContents INSTANCE = new ComposableButtonContents();

    public final v20 getDownloadButtonContent() {
        return downloadButtonContent;
    }

    public final v20 getDeleteButtonContent() {
        return deleteButtonContent;
    }

    public final v20 getPlainTextButtonContent() {
        return plainTextButtonContent;
    }

    public final v20 getAltTextButtonContent() {
        return altTextButtonContent;
    }

    public final u20 getTextContent() {
        return textContent;
    }
}
