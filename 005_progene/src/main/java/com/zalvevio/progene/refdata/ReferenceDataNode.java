/*
 * Tree node that wraps a value with an equality key and computes its caption and children lazily
 * through functions supplied by its creator. Each node keeps a link to its parent, so the path
 * from the root can be rebuilt.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKey;
import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKeyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

@SuppressWarnings("rawtypes")
class ReferenceDataNode<T extends ReferenceDataEqualityKeyable>
{
    protected final T                                               value;
    private final Function<T, String>                               captionSource;
    private String                                                  caption;
    private final Function<ReferenceDataNode<T>, List<? extends Object>> childrenSource;
    /**
     * Filled on the first getChildren call and reused afterwards. The list may hold objects that
     * are not ReferenceDataNode.
     */
    private List<? extends Object>                                         children;
    private final ReferenceDataNode<?>                                parent;

    public ReferenceDataNode(final T v_Value,
            final Function<T, String> v_CaptionSource,
            final Function<ReferenceDataNode<T>, List<? extends Object>> v_childrenSource, final ReferenceDataNode<?> v_Parent)
    {
        super();
        value = v_Value;
        captionSource = v_CaptionSource;
        childrenSource = v_childrenSource;
        parent = v_Parent;
    }

    public T getValue()
    {
        return value;
    }

    public String getCaption()
    {
        // The caption is computed once and cached. If the source returns null, it is asked again
        // on every call.
        if (caption == null) {
            caption = captionSource.apply(value);
        }
        return caption;
    }

    public List<? extends Object> getChildren()
    {
        if (children == null) {
            // The children source receives this node rather than the value, so the children it
            // builds can use this node as their parent.
            children = childrenSource.apply(this);
        }

        return children;
    }

    public ReferenceDataEqualityKey getEqualityKey() {
        return value.getEqualityKey();
    }

    /**
     * Builds the path root-first by recursing up the parent links. For root A, child B and
     * grandchild C, calling it on C returns [A, B, C]. A root returns an immutable single-element
     * list, and longer paths are new ArrayLists.
     */
    public List<ReferenceDataNode<?>> getTreePath()
    {
        if (parent != null)
        {
            final List<ReferenceDataNode<?>> parentPath = parent.getTreePath();
            final List<ReferenceDataNode<?>> result = new ArrayList<ReferenceDataNode<?>>(parentPath.size() + 1);
            result.addAll(parentPath);
            result.add(this);
            return result;
        }
        return Collections.singletonList((ReferenceDataNode<?>) this);
    }
}
