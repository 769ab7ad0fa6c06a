package unnamed;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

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
    public static Function3 buttonLabelLambda = ComposableLambdaKt.composableLambdaInstance(140778671, false, ButtonLabelLambda.INSTANCE);
    public static Function3 errorTextLambda = ComposableLambdaKt.composableLambdaInstance(-442276127, false, ErrorTextLambda.INSTANCE);
    public static Function3 textButtonLambda = ComposableLambdaKt.composableLambdaInstance(1151323338, false, TextButtonLambda.INSTANCE);
    public static Function3 textButtonLabelLambda = ComposableLambdaKt.composableLambdaInstance(-1397266532, false, TextButtonLabelLambda.INSTANCE);
    /**
     * Function2 entries are invoked with a composer and change flags. Function3 entries also
     * take a RowScope receiver first.
     */
    public static Function2 labelLambdaF = ComposableLambdaKt.composableLambdaInstance(-612822038, false, LabelLambdaF.INSTANCE);
    public static Function2 labelLambdaG = ComposableLambdaKt.composableLambdaInstance(-1487578419, false, LabelLambdaG.INSTANCE);
    public static Function2 labelLambdaH = ComposableLambdaKt.composableLambdaInstance(106472182, false, LabelLambdaH.INSTANCE);
    public static Function2 labelLambdaI = ComposableLambdaKt.composableLambdaInstance(764855061, false, LabelLambdaI.INSTANCE);
    public static Function2 labelLambdaJ = ComposableLambdaKt.composableLambdaInstance(682876530, false, LabelLambdaJ.INSTANCE);
    public static Function2 labelLambdaK = ComposableLambdaKt.composableLambdaInstance(-1704364375, false, LabelLambdaK.INSTANCE);
    public static Function2 cronTextLambda = ComposableLambdaKt.composableLambdaInstance(-438293590, false, CronTextLambda.INSTANCE);
    public static Function2 labelLambdaM = ComposableLambdaKt.composableLambdaInstance(-279637613, false, LabelLambdaM.INSTANCE);

    /**
     * The getters read the static fields, so reassigning a field changes what later callers
     * receive.
     */
    public final Function3 getButtonLabelLambda() {
        return buttonLabelLambda;
    }

    public final Function2 getCronTextLambda() {
        return cronTextLambda;
    }

    public final Function3 getErrorTextLambda() {
        return errorTextLambda;
    }

    public final Function2 getLabelLambdaF() {
        return labelLambdaF;
    }

    public final Function2 getLabelLambdaG() {
        return labelLambdaG;
    }

    public final Function2 getLabelLambdaH() {
        return labelLambdaH;
    }

    public final Function2 getLabelLambdaI() {
        return labelLambdaI;
    }

    public final Function2 getLabelLambdaJ() {
        return labelLambdaJ;
    }

    public final Function2 getLabelLambdaK() {
        return labelLambdaK;
    }

    public final Function2 getLabelLambdaM() {
        return labelLambdaM;
    }

    public final Function3 getTextButtonLabelLambda() {
        return textButtonLabelLambda;
    }

    public final Function3 getTextButtonLambda() {
        return textButtonLambda;
    }
}
