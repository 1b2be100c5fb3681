/*
 * Interface with two yes-or-no queries: whether something is enabled and whether it is visible.
 */
package com.obletec.bplusc.reader.book;

public interface SelectionState
{

    public abstract boolean isEnabled();

    public abstract boolean isVisible();
}
