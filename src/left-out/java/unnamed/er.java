package unnamed;

/**
 * Builds its primitive form from the present parts plus a tagged entry.
 */
public class er extends w {
    public er(hr source) {
        super(source);
    }

    /**
     * At most four entries are added, which matches the initial 4. b, c and d are each added only
     * when non-null, and one lr from e is always added; lr gets true first only when e is 0.
     */
    @Override
    public p0 A() {
        t children = new t(4);
        h0 first = this.b; if (first != null) children.a(first);
        c0 second = this.c; if (second != null) children.a(second);
        m0 third = this.d; if (third != null) children.a(third.z());
        int mode = this.e;
        children.a(new lr(mode == 0, mode, f));
        return new hr(children);
    }

    @Override
    public m0 z() {
        return this;
    }
}
