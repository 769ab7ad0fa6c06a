package unnamed;

/** String ids of the provider options screen (read with stringResource). */
public abstract class DrawableResources {
    public static int no_models_hint = R.string.no_models_hint;
    public static int no_models_title = R.string.no_models_title;
    public static int provider_options_label = R.string.provider_options_label;
    public static int reasoning_off = R.string.reasoning_off;
    public static int reasoning_on = R.string.reasoning_on;
    public static int reasoning_stream = R.string.reasoning_stream;
    public static int reasoning_visibility_description = R.string.reasoning_visibility_description;
    public static int reasoning_visibility_title = R.string.reasoning_visibility_title;
    public static int streaming_description = R.string.streaming_description;
    public static int streaming_title = R.string.streaming_title;
}
