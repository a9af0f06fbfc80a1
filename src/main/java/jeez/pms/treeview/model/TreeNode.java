/*
 * Tree model for AndroidTreeView: addChild links a child to this node and gives it an id counted
 * per parent, getLevel walks parent links, and the expanded flag records whether child rows should
 * show. BaseNodeViewHolder lazily builds a vertical wrapper whose first child is the node's own
 * row and whose second is a hidden container for child rows; AndroidTreeView fills that container
 * and relies on this order. setViewHolder must run before getView, since createNodeView is called
 * with the node it links.
 */
package jeez.pms.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.treeview.view.AndroidTreeView;

/**
 * Node of an AndroidTreeView: a value, its children, and the holder that draws its row.
 */
public class TreeNode {
    /**
     * Count of children added so far, used for ids: the first child gets 1, the second 2, so ids
     * are unique only among siblings.
     */
    private int mLastId;
    private int mId;
    private TreeNode mParent;
    private final List<TreeNode> children;
    private BaseNodeViewHolder mViewHolder;
    private TreeNodeClickListener mClickListener;
    private Object mValue;
    private boolean mExpanded;

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        children = new ArrayList<TreeNode>();
        mValue = value;
    }

    public TreeNode addChild(TreeNode childNode) {
        childNode.mParent = this;
        // Returns this rather than the child, so calls chain to add siblings:
        // root.addChild(a).addChild(b) gives a id 1 and b id 2, both at level 1.
        childNode.mId = ++mLastId;
        children.add(childNode);
        return this;
    }

    public List<TreeNode> getChildren() {
        // Returns the list itself, so children added through it skip addChild's parent link and
        // id.
        return children;
    }

    public int size() {
        return children.size();
    }

    public TreeNode getParent() {
        return mParent;
    }

    public int getId() {
        return mId;
    }

    public boolean isLeaf() {
        return size() == 0;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    /** Depth below the root: its children are level 1. */
    public int getLevel() {
        int level = 0;
        TreeNode root = this;
        // Counts parent hops: a grandchild of the root walks two links and returns 2; the root
        // itself returns 0.
        while (root.mParent != null) {
            root = root.mParent;
            level++;
        }
        return level;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            // The back-link lets getNodeView pass this node and its value to createNodeView.
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public TreeNode setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Builds the row of one node (createNodeView) inside a wrapper that also holds the rows of
     * its children.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        private View mView;
        private LinearLayout mNodeItems;
        protected int containerStyle;
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public View getView() {
            // Built once; later calls return the same wrapper, so a node keeps its row across
            // collapse and re-expand.
            if (mView != null) {
                return mView;
            }
            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            View nodeView = getNodeView();
            wrapper.addView(nodeView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The four-argument constructor applies containerStyle as a default style resource, 0
            // meaning none; it is read here, so a style set after the first getView has no effect
            // on this container.
            mNodeItems = new LinearLayout(context, null, 0, getContainerStyle());
            mNodeItems.setOrientation(LinearLayout.VERTICAL);
            mNodeItems.setVisibility(View.GONE);
            wrapper.addView(mNodeItems, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mView = wrapper;
            return mView;
        }

        public void setTreeViev(AndroidTreeView treeViev) {
            this.tView = treeViev;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public int getContainerStyle() {
            return containerStyle;
        }

        @SuppressWarnings("unchecked")
        public View getNodeView() {
            // The cast to E is unchecked, so a value of the wrong type fails inside the subclass's
            // createNodeView rather than here.
            return createNodeView(mNode, (E) mNode.getValue());
        }

        public ViewGroup getNodeItemsView() {
            // getView runs first so mNodeItems exists before it is returned.
            getView();
            return mNodeItems;
        }

        public boolean isInitialized() {
            return mView != null;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Empty hook that AndroidTreeView calls with true on expand and false on collapse;
         * subclasses override it to react, for instance by changing their row.
         */
        public void toggle(boolean active) {
        }
    }
}
