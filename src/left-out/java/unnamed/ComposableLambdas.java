/*
 * Holds one composable wrapper per content renderer, so callers pass the same objects on every
 * composition. Each static field is built once, when the class loads, by
 * ComposableLambdaKt.composableLambdaInstance from a singleton renderer, and the getters on
 * INSTANCE hand those fields out. Button-style entries are Function3 values taking a RowScope
 * receiver, a composer and flags, while text entries are Function2. Each wrapper gets its own
 * integer key, and no two keys here repeat.
 */
package unnamed;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Singleton holders of the composable lambdas used as button and text content.
 */
public final class ComposableLambdas {

    /**
     * Callers reach the getters through this instance; the fields are static, so every instance
     * would see the same wrappers.
     */
    public static final ComposableLambdas INSTANCE = new ComposableLambdas();

    // OutlinedButton content
    public static Function3 outlinedButtonRowLambda1 = ComposableLambdaKt.composableLambdaInstance(1462338328, false, OutlinedButtonRowLambda1.INSTANCE);
    /**
     * Each call passes false as the tracked flag, together with the key and the renderer singleton
     * that draws the content.
     */
    public static Function3 outlinedButtonRowLambda2 = ComposableLambdaKt.composableLambdaInstance(-1114291015, false, OutlinedButtonRowLambda2.INSTANCE);
    public static Function3 outlinedButtonRowLambda3 = ComposableLambdaKt.composableLambdaInstance(-1597262910, false, OutlinedButtonRowLambda3.INSTANCE);
    /**
     * This wrapper and buttonRowLambda4 render the same string, sharedButtonLabel, but through
     * different renderers and under different keys.
     */
    public static Function3 outlinedButtonRowLambda4 = ComposableLambdaKt.composableLambdaInstance(131815454, false, OutlinedButtonRowLambda4.INSTANCE);

    // Button content
    public static Function3 buttonRowLambda1 = ComposableLambdaKt.composableLambdaInstance(-1971159909, false, ButtonRowLambda1.INSTANCE);
    public static Function3 buttonRowLambda2 = ComposableLambdaKt.composableLambdaInstance(490220134, false, ButtonRowLambda2.INSTANCE);
    public static Function3 buttonRowLambda3 = ComposableLambdaKt.composableLambdaInstance(1439843504, false, ButtonRowLambda3.INSTANCE);
    /**
     * Shares its label resource with outlinedButtonRowLambda4 while keeping its own key and
     * renderer.
     */
    public static Function3 buttonRowLambda4 = ComposableLambdaKt.composableLambdaInstance(-798685366, false, ButtonRowLambda4.INSTANCE);

    // TextButton content
    public static Function3 textButtonRowLambda1 = ComposableLambdaKt.composableLambdaInstance(-303106817, false, TextButtonRowLambda1.INSTANCE);
    public static Function3 textButtonRowLambda2 = ComposableLambdaKt.composableLambdaInstance(-638864103, false, TextButtonRowLambda2.INSTANCE);

    // Text content
    public static Function2 columnLambda1 = ComposableLambdaKt.composableLambdaInstance(1968232900, false, ColumnLambda1.INSTANCE);
    /**
     * Column entries take no receiver, so they are Function2 (composer and flags only) rather
     * than Function3.
     */
    public static Function2 columnLambda2 = ComposableLambdaKt.composableLambdaInstance(409595486, false, ColumnLambda2.INSTANCE);
    /**
     * The column wrappers render columnText1 to columnText6, one resource each, in field order.
     */
    public static Function2 columnLambda3 = ComposableLambdaKt.composableLambdaInstance(-1834998097, false, ColumnLambda3.INSTANCE);
    public static Function2 columnLambda4 = ComposableLambdaKt.composableLambdaInstance(-1241509426, false, ColumnLambda4.INSTANCE);
    public static Function2 columnLambda5 = ComposableLambdaKt.composableLambdaInstance(221814246, false, ColumnLambda5.INSTANCE);
    public static Function2 columnLambda6 = ComposableLambdaKt.composableLambdaInstance(-666223291, false, ColumnLambda6.INSTANCE);

    /**
     * Each getter returns the static field as it stands when called; the fields are not final, so
     * an assignment elsewhere changes what later calls return.
     */
    public final Function3 getOutlinedButtonRowLambda1() { return outlinedButtonRowLambda1; }
    public final Function3 getButtonRowLambda4() { return buttonRowLambda4; }
    public final Function3 getTextButtonRowLambda2() { return textButtonRowLambda2; }
    public final Function2 getColumnLambda2() { return columnLambda2; }
    public final Function2 getColumnLambda3() { return columnLambda3; }
    public final Function2 getColumnLambda4() { return columnLambda4; }
    public final Function2 getColumnLambda5() { return columnLambda5; }
    public final Function2 getColumnLambda6() { return columnLambda6; }
    public final Function3 getOutlinedButtonRowLambda2() { return outlinedButtonRowLambda2; }
    public final Function3 getOutlinedButtonRowLambda3() { return outlinedButtonRowLambda3; }
    public final Function3 getOutlinedButtonRowLambda4() { return outlinedButtonRowLambda4; }
    public final Function3 getButtonRowLambda1() { return buttonRowLambda1; }
    public final Function3 getButtonRowLambda2() { return buttonRowLambda2; }
    public final Function3 getButtonRowLambda3() { return buttonRowLambda3; }
    public final Function3 getTextButtonRowLambda1() { return textButtonRowLambda1; }
    public final Function2 getColumnLambda1() { return columnLambda1; }
}
