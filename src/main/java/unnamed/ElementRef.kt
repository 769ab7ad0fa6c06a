package unnamed

/** A captured variable's box (kotlin.jvm.internal.Ref.ObjectRef), read through .element. */
typealias ElementRef = kotlin.jvm.internal.Ref.ObjectRef<Any?>
