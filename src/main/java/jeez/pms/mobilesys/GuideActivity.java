/*
 * Full-screen first-run guide that pages through one image per entry in images_guide using a
 * ViewPager. Once the last page has been selected, tapping it stores a flag and opens the login
 * screen. onCreate records "isguide" in the Config preferences before the pages are built. A row
 * of indicator dots and a single moving dot are created alongside the pages. The moving dot's
 * offset comes from the dot spacing measured after layout, though the container and the moving dot
 * are both hidden.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.GuidViewPagerAdapter;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener
{	
	private ViewPager vp;

	/**
	 * Static handle to the Config preferences, reassigned each time this screen is created.
	 */
	public static SharedPreferences sp;

	private GuidViewPagerAdapter mGuidViewPagerAdapter;
	private List<View> views;

	/**
	 * Pixel gap between the left edges of the first two dots. It is measured once after the first
	 * layout and stays 0 until then.
	 */
	private int mSpace;
	private LinearLayout mPointContainer;
	private View mPoint;

	private int[] images_guide = new int[] { R.drawable.guide1, R.drawable.guide2,R.drawable.guide3};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_guide);
		sp = getSharedPreferences("Config", Activity.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the guide pages are built.
		sp.edit().putBoolean("isguide", true).commit();
		initView();
	}

	private void initView()
	{
		vp = (ViewPager) findViewById(R.id.vp);

		mPointContainer = (LinearLayout) findViewById(R.id.guide_point_container);
		mPoint = findViewById(R.id.guide_v_point);
		mPointContainer.setVisibility(View.GONE);
		mPoint.setVisibility(View.GONE);
		mPoint.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{

					@Override
					public void onGlobalLayout()
					{
						// Needs at least two dots in the container, and images_guide supplies
						// three. The listener removes itself so the spacing is measured only once.
						mSpace = mPointContainer.getChildAt(1).getLeft()
								- mPointContainer.getChildAt(0).getLeft();
						mPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		views = new ArrayList<View>();

		for (int i = 0; i < images_guide.length; i++)
		{
			ImageView view = new ImageView(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			if (i < images_guide.length)
			{
				view.setBackgroundResource(images_guide[i]);
				views.add(view);
			} else
			{
				view.setBackgroundColor(getResources().getColor(R.color.light_yellow));
				views.add(view);
			}

			View point = new View(this);
			point.setBackgroundResource(R.drawable.point_normal);

			// Ten dp converted to whole pixels, rounded to nearest; at density 2.0 this gives 20.
			int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics()) + 0.5f);
			int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics()) + 0.5f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			// Only dots after the first get a 10 dp left margin, so the row starts flush.
			if (i != 0)
			{
				params.leftMargin = (int) (TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) + 0.5f);
			}
			mPointContainer.addView(point, params);
		}

		mGuidViewPagerAdapter = new GuidViewPagerAdapter(views, this);
		vp.setAdapter(mGuidViewPagerAdapter);
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int i, float v, int j)
	{
		// Offset is mSpace times the page index plus scroll fraction, rounded. With mSpace 40 on
		// page 1 at fraction 0.5 it is 60. The cast assumes the dot sits in a RelativeLayout.
		int leftMargin = (int) (mSpace * v + i * mSpace + 0.5f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPoint
				.getLayoutParams();
		params.leftMargin = leftMargin;
		mPoint.setLayoutParams(params);
	}

	/**
	 * The tap listener is attached only when the last page is selected. Once clicked, it saves
	 * "FirstLogin" as true, opens LoginActivity and finishes this guide.
	 */
	@Override
	public void onPageSelected(int position)
	{
		{
			// 判断是否滑动到了最后一个页面
			if (position == (views.size() - 1))
			{
				// 点击最后一页进入登录页
				views.get(position).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getSharedPreferences("Config", Activity.MODE_PRIVATE).edit()
							.putBoolean("FirstLogin", true).commit();// 更新保存值
						Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		}
	}
}
