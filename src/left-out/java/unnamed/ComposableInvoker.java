/*
 * Captures every argument of a SettingsScreen.render call so that the call can be replayed later
 * as a two-argument function. The constructor only stores its eighteen values in final fields and
 * performs no checks, so null slots or callbacks are kept as given. invoke forwards them to render
 * in the same order as the constructor parameters. It appends the composer and integer it receives
 * and returns whatever render returns.
 */
package unnamed;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;

/**
 * Re-invokes {@link SettingsScreen#render} with the captured arguments.
 */
public final class ComposableInvoker implements Function2 {
    public final ScreenState state;
    public final ComposableSlot firstSlot;
    public final ComposableSlot secondSlot;
    public final Callback firstCallback;
    public final Callback secondCallback;
    public final ComposableSlot thirdSlot;
    public final ComposableSlot fourthSlot;
    public final ComposableSlot fifthSlot;
    public final boolean flag;
    public final String text;
    public final Callback thirdCallback;
    public final Callback fourthCallback;
    public final Callback fifthCallback;
    public final Callback sixthCallback;
    public final Callback seventhCallback;
    /**
     * changed, changed1 and defaultFlags are not read here. They are passed to render exactly as
     * captured.
     */
    public final int changed;
    public final int changed1;
    public final int defaultFlags;

    public ComposableInvoker(ScreenState state, ComposableSlot firstSlot, ComposableSlot secondSlot,
            Callback firstCallback, Callback secondCallback, ComposableSlot thirdSlot, ComposableSlot fourthSlot,
            ComposableSlot fifthSlot, boolean flag, String text, Callback thirdCallback, Callback fourthCallback,
            Callback fifthCallback, Callback sixthCallback, Callback seventhCallback, int changed, int changed1,
            int defaultFlags) {
        this.state = state;
        this.firstSlot = firstSlot;
        this.secondSlot = secondSlot;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.thirdSlot = thirdSlot;
        this.fourthSlot = fourthSlot;
        this.fifthSlot = fifthSlot;
        this.flag = flag;
        this.text = text;
        this.thirdCallback = thirdCallback;
        this.fourthCallback = fourthCallback;
        this.fifthCallback = fifthCallback;
        this.sixthCallback = sixthCallback;
        this.seventhCallback = seventhCallback;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Function2 is used raw, so both arguments arrive as Object. They are cast to Composer and
     * Integer, and an argument of any other type throws ClassCastException.
     */
    @Override
    public final Object invoke(Object composer, Object flags) {
        return SettingsScreen.render(state, firstSlot, secondSlot, firstCallback, secondCallback, thirdSlot,
                fourthSlot, fifthSlot, flag, text, thirdCallback, fourthCallback, fifthCallback, sixthCallback,
                seventhCallback, changed, changed1, defaultFlags, (Composer) composer, (Integer) flags);
    }
}
