/*
 * Set helpers; optimizeReadOnlySet swaps empty and one-element sets for compact ones and returns
 * larger sets unchanged.
 */
package com.brirono.app;

import java.util.Set;

class SetsKt extends SetsJvmKt
{
    public static final <T> Set<T> emptySet()
    {
        return java.util.Collections.emptySet();
    }

    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> $receiver)
    {
        switch ($receiver.size())
        {
            case 0:  return emptySet();

            case 1:  return setOf($receiver.iterator().next());

            default: return (Set<T>) $receiver;
        }
    }
}
