package unnamed;

import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Singleton holders of the composable lambdas used as button and text content.
 */
public final class ComposableLambdas {

    /**
     * Shared holder; the getters return these static lambdas, so every caller gets the same
     * instance for each content block.
     */
    public static final ComposableLambdas INSTANCE = new ComposableLambdas();

    // OutlinedButton content
    public static TriFunction outlinedButtonRowLambda1 = ComposableLambdaKt.composableLambdaInstance(1462338328, false, OutlinedButtonRowLambda1.INSTANCE);
    /**
     * Each int is the group key the Compose runtime stores for that lambda. Keep keys distinct and
     * unchanged, or the content is treated as a new group and loses remembered state. false marks
     * the instance untracked, as the bodies capture nothing.
     */
    public static TriFunction outlinedButtonRowLambda2 = ComposableLambdaKt.composableLambdaInstance(-1114291015, false, OutlinedButtonRowLambda2.INSTANCE);
    public static TriFunction outlinedButtonRowLambda3 = ComposableLambdaKt.composableLambdaInstance(-1597262910, false, OutlinedButtonRowLambda3.INSTANCE);
    public static TriFunction outlinedButtonRowLambda4 = ComposableLambdaKt.composableLambdaInstance(131815454, false, OutlinedButtonRowLambda4.INSTANCE);

    // Button content
    public static TriFunction buttonRowLambda1 = ComposableLambdaKt.composableLambdaInstance(-1971159909, false, ButtonRowLambda1.INSTANCE);
    /**
     * ButtonRowLambda4 and OutlinedButtonRowLambda4 show the same label resource.
     */
    public static TriFunction buttonRowLambda2 = ComposableLambdaKt.composableLambdaInstance(490220134, false, ButtonRowLambda2.INSTANCE);
    public static TriFunction buttonRowLambda3 = ComposableLambdaKt.composableLambdaInstance(1439843504, false, ButtonRowLambda3.INSTANCE);
    public static TriFunction buttonRowLambda4 = ComposableLambdaKt.composableLambdaInstance(-798685366, false, ButtonRowLambda4.INSTANCE);

    // TextButton content
    public static TriFunction textButtonRowLambda1 = ComposableLambdaKt.composableLambdaInstance(-303106817, false, TextButtonRowLambda1.INSTANCE);
    public static TriFunction textButtonRowLambda2 = ComposableLambdaKt.composableLambdaInstance(-638864103, false, TextButtonRowLambda2.INSTANCE);

    // Text content
    public static ValueCombiner columnLambda1 = ComposableLambdaKt.composableLambdaInstance(1968232900, false, ColumnLambda1.INSTANCE);
    /**
     * Column entries take no receiver, so they are ValueCombiner (composer and flags only) rather
     * than TriFunction.
     */
    public static ValueCombiner columnLambda2 = ComposableLambdaKt.composableLambdaInstance(409595486, false, ColumnLambda2.INSTANCE);
    public static ValueCombiner columnLambda3 = ComposableLambdaKt.composableLambdaInstance(-1834998097, false, ColumnLambda3.INSTANCE);
    public static ValueCombiner columnLambda4 = ComposableLambdaKt.composableLambdaInstance(-1241509426, false, ColumnLambda4.INSTANCE);
    public static ValueCombiner columnLambda5 = ComposableLambdaKt.composableLambdaInstance(221814246, false, ColumnLambda5.INSTANCE);
    public static ValueCombiner columnLambda6 = ComposableLambdaKt.composableLambdaInstance(-666223291, false, ColumnLambda6.INSTANCE);

    /**
     * The getters return the static fields, so the same instance is passed on every recomposition.
     */
    public final TriFunction getOutlinedButtonRowLambda1() { return outlinedButtonRowLambda1; }
    public final TriFunction getButtonRowLambda4() { return buttonRowLambda4; }
    public final TriFunction getTextButtonRowLambda2() { return textButtonRowLambda2; }
    public final ValueCombiner getColumnLambda2() { return columnLambda2; }
    public final ValueCombiner getColumnLambda3() { return columnLambda3; }
    public final ValueCombiner getColumnLambda4() { return columnLambda4; }
    public final ValueCombiner getColumnLambda5() { return columnLambda5; }
    public final ValueCombiner getColumnLambda6() { return columnLambda6; }
    public final TriFunction getOutlinedButtonRowLambda2() { return outlinedButtonRowLambda2; }
    public final TriFunction getOutlinedButtonRowLambda3() { return outlinedButtonRowLambda3; }
    public final TriFunction getOutlinedButtonRowLambda4() { return outlinedButtonRowLambda4; }
    public final TriFunction getButtonRowLambda1() { return buttonRowLambda1; }
    public final TriFunction getButtonRowLambda2() { return buttonRowLambda2; }
    public final TriFunction getButtonRowLambda3() { return buttonRowLambda3; }
    public final TriFunction getTextButtonRowLambda1() { return textButtonRowLambda1; }
    public final ValueCombiner getColumnLambda1() { return columnLambda1; }
}
