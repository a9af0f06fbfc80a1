/*
 * Horizontal row of equal-width text tabs where the selected tab's text turns blue. setTabText
 * stores the labels and rebuilds every child from one item layout, marking the tab at
 * mCurrentIndex; clicking another tab calls setSelected, which records the index and toggles
 * selection on the children of each item. The index survives a rebuild, so labels can be replaced
 * without losing the current tab.
 */
package hik.ebg.livepreview.imagepratrol.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import hik.ebg.livepreview.R;

public class PatrolTabView extends LinearLayout {

  /**
   * Index of the selected tab; starts at 0 and changes only through setSelected with an in-range
   * index.
   */
  private int mCurrentIndex = 0;
  private String[] tabText;

  private static final int selectColor = 0xFF108EE9;
  private static final int normalColor = 0xFF000000;

  public PatrolTabView(Context context) {
    this(context,null);
  }

  public PatrolTabView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs,0);
  }

  public PatrolTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr,0);
  }

  public PatrolTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
    int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    context.obtainStyledAttributes(attrs, R.styleable.LineTextView).recycle();
    setOrientation(HORIZONTAL);
  }

  public void setTabText(String[] textAry) {
    tabText = textAry;
    updateTab();
  }

  private void updateTab(){
    if(tabText == null){
      return;
    }
    // Old tabs are removed first, so a second setTabText replaces the row instead of appending to
    // it.
    removeAllViews();
    // The same params object is reused for every tab.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
    //窗口等分布局
    params.weight = 1;
    for (int i = 0; i < tabText.length; i++) {
      final int finalI = i;
      View view = inflate(getContext(), R.layout.rx_line_text_view, null);
      TextView textView = view.findViewById(R.id.text);
      textView.setText(tabText[i]);
      // ColorStateList takes the first matching entry, so the empty state set must stay last as
      // the fallback to black.
      int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}
      };
      int[] colors = new int[]{selectColor, normalColor};
      ColorStateList colorStateList = new ColorStateList(states,colors);
      textView.setTextColor(colorStateList);
      // If a new label array is too short to contain mCurrentIndex, no tab is marked until
      // setSelected gets a valid index.
      if( i == mCurrentIndex){
        textView.setSelected(true);
        view.findViewById(R.id.line).setSelected(true);
        view.findViewById(R.id.line1).setSelected(true);
      }

      textView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // Clicking the tab that is already selected does nothing.
          if(finalI == mCurrentIndex){
            return;
          }
          setSelected( finalI);
        }
      });
      addView(view, params);
    }
  }

  private void setTabText(@StringRes int resId, int index){
    setTabText(getContext().getString(resId),index);
  }

  /**
   * Changes one tab's label in place without a rebuild; an index with no child is ignored.
   */
  private void setTabText(String content, int index){
    View childAt = getChildAt(index);
    if(childAt != null){
      View view = childAt.findViewById(R.id.text);
      if(view instanceof TextView){
        ((TextView)view).setText(content);
      }
    }
  }

  /**
   * Out-of-range indexes, including any call before tabs exist, are ignored. Selection is set on
   * each direct child of an item (text and line views), not on the item itself, and only items
   * whose root is a LinearLayout are updated.
   */
  public void setSelected(int index){
    if(index < 0 || index >= getChildCount()){
      return;
    }
    mCurrentIndex = index;
    for (int i = 0; i < getChildCount(); i++) {
      View childAt = getChildAt(i);
      if(childAt instanceof LinearLayout){
        for (int j = 0; j < ((LinearLayout)childAt).getChildCount(); j++) {
          View child = ((LinearLayout)childAt).getChildAt(j);
          if(child != null) {
            child.setSelected(i == index);
          }
        }
      }
    }
  }
}
