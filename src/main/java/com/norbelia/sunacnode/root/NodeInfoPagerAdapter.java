package com.norbelia.sunacnode.root;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能  节点组织架构 fragment 适配器
 */
public class NodeInfoPagerAdapter extends FragmentStatePagerAdapter {

    private final static String TAG="NodeInfoPagerAdapter";
    //记录每个tab的title名称集合
    private List<String> mTitles= new ArrayList<>();
    //使用集合保存每一个的fragment
    private List<Fragment> mFragmentList = new ArrayList<>();



    public NodeInfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     *  设置 fragment 集合  不需要tab标识 无标题栏
     *
     *  主要调用 #notifyDataSetChanged 会调到 #getItemPosition 方法 判断fragment是否调用该 页面
     * @param list 需要显示的fragment集合
     */
    public void setFragmentList(List<Fragment>list){
        // The list is stored by reference, not copied. Titles are left unchanged, so the titles
        // and fragments can differ in length afterwards.
        this.mFragmentList=list;
        notifyDataSetChanged();
    }

    /**
     *  添加 fragment 操作
     * @param mTitle 需要展示的title
     * @param fragment 需要新增的fragment
     */
    public void addFragment(String mTitle,Fragment fragment){
        // The list can only be null here if null was passed to setFragmentList.
        if(this.mFragmentList == null){
            mFragmentList = new ArrayList<>();
        }
        // The title is added together with its fragment so that title index i stays paired with
        // fragment index i.
        addTitle(mTitle);
        mFragmentList.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * 添加tabTitle
     * @param mTitle 需要添加的title
     */
    public void addTitle(String mTitle){
        mTitles.add(mTitle);
    }

    /**
     * 修改  title
     * @param position 需要修改title的位置
     * @param mTitle 对应修改的名称
     * @param isUpdate 是否刷新
     */
    public void updateTitle(int position,String mTitle,boolean isUpdate){
        // An out-of-range position is ignored without any error.
        if(position>=0 && position <mTitles.size()){
            mTitles.set(position,mTitle);
            if(isUpdate){
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除后面的所有的菜单栏
     * 只保留从开始到当前位置（含）的 title 和 fragment
     * @param thisPosition 当前位置
     */
    public void remoteLatterItem(int thisPosition){
        // subList returns views backed by the previous lists. thisPosition must be in 0..size-1 or
        // this throws IndexOutOfBoundsException. For example, thisPosition 1 on 4 items keeps 2
        // items.
        mTitles = mTitles.subList(0,thisPosition+1);
        mFragmentList =mFragmentList.subList(0,thisPosition+1);
        notifyDataSetChanged();
    }

    /**
     *  获取集合中对应位置的 fragment
     * @param position 索引位置
     * @return 对应的 fragment，越界时为 null
     */
    @Override
    public Fragment getItem(int position) {
        // A position past the end returns null, but a negative position still reaches get and
        // throws.
        return mFragmentList !=null && mFragmentList.size()>position ? mFragmentList.get(position):null;
    }

    /**
     * 已添加且仍在集合中的 fragment 保持不变，其余的重新创建
     * @param object 获取对象
     * @return POSITION_UNCHANGED 或 POSITION_NONE
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // A fragment no longer in the list gets POSITION_NONE, so notifyDataSetChanged removes its
        // page. The cast assumes every object is a Fragment.
        if(((Fragment)object).isAdded() && mFragmentList.contains(object)){
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mFragmentList !=null && mFragmentList.size()>0? mFragmentList.size():0;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end of the titles returns null.
        return mTitles!=null && mTitles.size()>position?mTitles.get(position):null;
    }
}
