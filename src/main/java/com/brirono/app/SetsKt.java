package com.brirono.app;

import java.util.Set;

class SetsKt extends no
{
    public static final <T> Set<T> emptySet()
    {
        return go.a;
    }

    /**
     * Size 0 maps to emptySet(); sets of more than one element are returned unchanged, not copied.
     */
    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> $receiver)
    {
        switch ($receiver.size())
        {
            case 0:  return emptySet();

            case 1:  return no.a($receiver.iterator().next());

            default: return (Set<T>) $receiver;
        }
    }
}
