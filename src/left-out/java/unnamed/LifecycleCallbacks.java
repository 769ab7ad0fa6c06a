/*
 * Six lifecycle hooks, create through destroy, each handed the LifecycleOwner, declared as a
 * LifecycleObserver subtype.
 */
package unnamed;

/**
 * 生命周期回调接口。
 * 所有方法有默认空实现，子类只需覆盖关注的钩子。
 */
public interface LifecycleCallbacks extends LifecycleObserver {

    default void onCreate(LifecycleOwner owner) {}

    default void onStart(LifecycleOwner owner) {}

    default void onResume(LifecycleOwner owner) {}

    default void onPause(LifecycleOwner owner) {}

    default void onStop(LifecycleOwner owner) {}

    default void onDestroy(LifecycleOwner owner) {}
}
