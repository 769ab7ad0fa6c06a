package unnamed;

import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Holds one shared composable lambda per content block. Each is created once when the class loads,
 * so every composition reuses the same instance instead of allocating a new one.
 */
public final class ComposableSingletons {
    public static final ComposableSingletons INSTANCE = new ComposableSingletons();
    /**
     * The integer is the lambda's fixed key and false marks it as untracked. Keys must stay
     * distinct between entries.
     */
    public static TriFunction buttonLabelLambda = ComposableLambdaKt.composableLambdaInstance(140778671, false, ButtonLabelLambda.INSTANCE);
    public static TriFunction errorTextLambda = ComposableLambdaKt.composableLambdaInstance(-442276127, false, ErrorTextLambda.INSTANCE);
    public static TriFunction textButtonLambda = ComposableLambdaKt.composableLambdaInstance(1151323338, false, TextButtonLambda.INSTANCE);
    public static TriFunction textButtonLabelLambda = ComposableLambdaKt.composableLambdaInstance(-1397266532, false, TextButtonLabelLambda.INSTANCE);
    /**
     * ValueCombiner entries are invoked with a composer and change flags. TriFunction entries also
     * take a RowScope receiver first.
     */
    public static ValueCombiner labelLambdaF = ComposableLambdaKt.composableLambdaInstance(-612822038, false, LabelLambdaF.INSTANCE);
    public static ValueCombiner labelLambdaG = ComposableLambdaKt.composableLambdaInstance(-1487578419, false, LabelLambdaG.INSTANCE);
    public static ValueCombiner labelLambdaH = ComposableLambdaKt.composableLambdaInstance(106472182, false, LabelLambdaH.INSTANCE);
    public static ValueCombiner labelLambdaI = ComposableLambdaKt.composableLambdaInstance(764855061, false, LabelLambdaI.INSTANCE);
    public static ValueCombiner labelLambdaJ = ComposableLambdaKt.composableLambdaInstance(682876530, false, LabelLambdaJ.INSTANCE);
    public static ValueCombiner labelLambdaK = ComposableLambdaKt.composableLambdaInstance(-1704364375, false, LabelLambdaK.INSTANCE);
    public static ValueCombiner cronTextLambda = ComposableLambdaKt.composableLambdaInstance(-438293590, false, CronTextLambda.INSTANCE);
    public static ValueCombiner labelLambdaM = ComposableLambdaKt.composableLambdaInstance(-279637613, false, LabelLambdaM.INSTANCE);

    /**
     * The getters read the static fields, so reassigning a field changes what later callers
     * receive.
     */
    public final TriFunction getButtonLabelLambda() {
        return buttonLabelLambda;
    }

    public final ValueCombiner getCronTextLambda() {
        return cronTextLambda;
    }

    public final TriFunction getErrorTextLambda() {
        return errorTextLambda;
    }

    public final ValueCombiner getLabelLambdaF() {
        return labelLambdaF;
    }

    public final ValueCombiner getLabelLambdaG() {
        return labelLambdaG;
    }

    public final ValueCombiner getLabelLambdaH() {
        return labelLambdaH;
    }

    public final ValueCombiner getLabelLambdaI() {
        return labelLambdaI;
    }

    public final ValueCombiner getLabelLambdaJ() {
        return labelLambdaJ;
    }

    public final ValueCombiner getLabelLambdaK() {
        return labelLambdaK;
    }

    public final ValueCombiner getLabelLambdaM() {
        return labelLambdaM;
    }

    public final TriFunction getTextButtonLabelLambda() {
        return textButtonLabelLambda;
    }

    public final TriFunction getTextButtonLambda() {
        return textButtonLambda;
    }
}
