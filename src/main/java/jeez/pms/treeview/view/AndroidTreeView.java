/*
 * Renders a TreeNode tree: getView wraps a vertical container in a ScrollView and adds one view
 * per root child through addNode, which attaches the node's holder view, wires its row click and
 * expands it at once if its flag is set. expandNode rebuilds the child container from the node's
 * children each time and collapseNode only hides it, so holder views persist and re-expanding
 * reattaches them. getViewHolderForNode supplies a plain text row for nodes without a holder and
 * passes down the default container style and this view. Style settings must be made before
 * getView, since containers read them when built.
 */
package jeez.pms.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jeez.pms.treeview.model.TreeNode;

/**
 * Shows a TreeNode tree as nested rows in a ScrollView. Tapping a row tells the node's click
 * listener and opens or closes its children; child rows are built when first opened.
 */
public class AndroidTreeView {

    private final Context mContext;
    private final TreeNode mRoot;
    /**
     * When false the top-level container gets no style and only nested child containers use
     * containerStyle.
     */
    private boolean applyForRoot;
    private int containerStyle = 0;
    private boolean mUseDefaultAnimation = false;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        this.mUseDefaultAnimation = defaultAnimation;
    }

    public void setDefaultContainerStyle(int style) {
        setDefaultContainerStyle(style, false);
    }

    public void setDefaultContainerStyle(int style, boolean applyForRoot) {
        containerStyle = style;
        this.applyForRoot = applyForRoot;
    }

    public View getView() {
        ScrollView view = new ScrollView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // the whole width of the screen's container
        LinearLayout viewTreeItems = new LinearLayout(mContext, null, 0, applyForRoot ? containerStyle : 0);
        viewTreeItems.setOrientation(LinearLayout.VERTICAL);
        view.addView(viewTreeItems);
        // The root gets a holder that draws nothing, so the root has no row of its own and only
        // its children appear.
        mRoot.setViewHolder(new TreeNode.BaseNodeViewHolder<Object>(mContext) {
            @Override
            public View createNodeView(TreeNode node, Object value) {
                return null;
            }

            @Override
            public ViewGroup getNodeItemsView() {
                return null;
            }
        });
        for (TreeNode n : mRoot.getChildren()) {
            addNode(viewTreeItems, n);
        }
        return view;
    }

    private void addNode(ViewGroup container, final TreeNode n) {
        final TreeNode.BaseNodeViewHolder viewHolder = getViewHolderForNode(n);
        final View nodeView = viewHolder.getView();
        // A holder's wrapper is cached, and adding a view that already has a parent throws
        // IllegalStateException, so it is detached from any earlier container first.
        if (nodeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nodeView.getParent()).removeView(nodeView);
        }
        container.addView(nodeView);
        // Index 0 is the node's own row as built by BaseNodeViewHolder.getView; index 1 is the
        // child container, which gets no click listener.
        View row = ((ViewGroup) nodeView).getChildAt(0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the toggle, so it sees the expanded flag as it was
                // before the tap.
                if (n.getClickListener() != null) {
                    n.getClickListener().onClick(n, n.getValue());
                }
                toggleNode(n);
            }
        });
        // Restores nodes flagged as expanded; expandNode calls addNode for each child, so this
        // recurses down every expanded branch.
        if (n.isExpanded()) {
            expandNode(n);
        }
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    public void expandNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder parentViewHolder = getViewHolderForNode(node);
        ViewGroup items = parentViewHolder.getNodeItemsView();
        // Clearing first lets each expand rebuild the rows from the current children without
        // duplicating the old ones.
        items.removeAllViews();
        parentViewHolder.toggle(true);
        for (TreeNode n : node.getChildren()) {
            addNode(items, n);
        }
        node.setExpanded(true);
        // A leaf keeps its container hidden even though it is now marked expanded, so its next tap
        // takes the collapse path.
        items.setVisibility(node.isLeaf() ? View.GONE : View.VISIBLE);
    }

    public void collapseNode(TreeNode node) {
        // The built child views stay in the hidden container; the next expand clears and re-adds
        // them.
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder nodeViewHolder = getViewHolderForNode(node);
        nodeViewHolder.getNodeItemsView().setVisibility(View.GONE);
        nodeViewHolder.toggle(false);
    }

    private TreeNode.BaseNodeViewHolder getViewHolderForNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder viewHolder = node.getViewHolder();
        if (viewHolder == null) {
            viewHolder = new TreeNode.BaseNodeViewHolder<Object>(mContext) {
                @Override
                public View createNodeView(TreeNode n, Object value) {
                    TextView tv = new TextView(mContext);
                    tv.setText(String.valueOf(value));
                    return tv;
                }
            };
            node.setViewHolder(viewHolder);
        }
        // Only a holder without a positive style inherits the default, so a style set on a holder
        // beforehand wins.
        if (viewHolder.getContainerStyle() <= 0) {
            viewHolder.setContainerStyle(containerStyle);
        }
        if (viewHolder.getTreeView() == null) {
            viewHolder.setTreeViev(this);
        }
        return viewHolder;
    }
}
