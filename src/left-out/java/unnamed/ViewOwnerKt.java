package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

/**
 * 从 View 向上查询拥有者 ViewOwner
 */
public abstract class ViewOwnerKt {
    /**
     * 从 View 向上逐级查询拥有者 ViewOwner，返回第一个找到的
     */
    public static final ViewOwner findViewOwner(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        return (ViewOwner) SequencesKt.p(SequencesKt.u(Iterators.h(view, ParentViewLookup.INSTANCE), TagOwnerLookup.INSTANCE));
    }

    /**
     * 设置当前 view 的拥有者（存储在 tag 中）
     */
    public static final void setViewOwner(View view, ViewOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTreeIds.view_tree_owner, owner);
    }
}
