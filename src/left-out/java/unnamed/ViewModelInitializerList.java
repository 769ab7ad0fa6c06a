/*
 * Collects view-model initializers keyed by Java class and turns them into a ViewModelProvider
 * factory. addInitializer appends in call order and keeps duplicates; build copies the current
 * list into an array, so later additions do not change a factory already built.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ViewModelInitializerList {
    public final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializers.add(new ViewModelInitializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        List list = this.initializers;
        ViewModelInitializer[] initializerArray = (ViewModelInitializer[]) list.toArray(new ViewModelInitializer[0]);
        return new InitializerViewModelFactory(Arrays.copyOf(initializerArray, initializerArray.length));
    }
}
