/*
 * Gives the tree view a row for a Department node and reacts to its open state. createNodeView
 * builds the row and keeps its arrow, and toggle rotates that arrow. createNodeView must therefore
 * run before toggle has any effect.
 */
package jeez.pms.mobilesys.addressbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jeez.pms.bean.Department;
import jeez.pms.mobilesys.R;
import jeez.pms.treeview.model.TreeNode;

/**
 * Tree row of a department: its name and employee count, indented by its depth. The arrow
 * turns when the row is opened.
 */
public class HeaderDeptHolder extends TreeNode.BaseNodeViewHolder<Department> {

	/**
	 * Set by createNodeView, and until then toggle does nothing.
	 */
	private ImageView arrowView;

	public HeaderDeptHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(TreeNode node, Department value) {
		View view = LayoutInflater.from(context).inflate(R.layout.tree_header_holder, null, false);
		TextView name = (TextView) view.findViewById(R.id.tv_node_name);
		TextView count = (TextView) view.findViewById(R.id.tv_node_count);
		arrowView = (ImageView) view.findViewById(R.id.iv_node_arrow);

		name.setText(value.getName());
		count.setText("(" + value.getChildrenCount() + ")");
		// 16 dp per level, converted to pixels and truncated before multiplying; at density 2.0 a
		// depth-3 node gets 32 × 3 = 96 px extra left padding.
		int indent = (int) (16 * context.getResources().getDisplayMetrics().density) * value.getHierarchy();
		view.setPadding(view.getPaddingLeft() + indent, view.getPaddingTop(), view.getPaddingRight(),
				view.getPaddingBottom());
		return view;
	}

	@Override
	public void toggle(boolean active) {
		if (arrowView != null) {
			// A quarter turn marks an open row.
			arrowView.setRotation(active ? 90 : 0);
		}
	}
}
