/*
 * Hosts three pages, recommended, newest and ranking, in a ViewPager, with three title tabs that
 * switch pages. The selected page's tab is shown by disabling it, and onPageSelected keeps that in
 * step whether the page changes by swipe or by tap. The root view is kept and inflated once; init
 * must run before initViewPager because it looks up the pager and creates the fragment list the
 * adapter counts.
 */
package cn.alrano.m.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现fragment
 */
public class FindFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private View view;
    /**
     * Page positions; the order in which initViewPager adds fragments follows these values.
     */
    private static final int P_REC = 0;
    private static final int P_NEW = 1;
    private static final int P_RAK = 2;
    private LinearLayout llayout_find_title;
    private TextView txt_recomment, txt_new, txt_ranking;
    private ViewPager vp_find;
    private MyFrageStatePagerAdapter adapter;
    /**
     * The adapter reads only its size, which fixes the page count at 3 once initViewPager has run.
     */
    private List<BaseFragment> fragmentList;
    private static int fragmentIndex = 0;
    private NewFragment newFragment;
    private RankingFragment rankingFragment;
    private RecommentFragment recommentFragment;
    private List<View> mListViews = new ArrayList<View>();
    private int black = R.color.black;
    private int blue = R.color.main_line;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept view is detached from its old parent before being returned again, and the pages
        // are built only on first inflation.
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_find, null);
            init();
            initViewPager();
        }
        return view;
    }

    private void initViewPager() {
        recommentFragment = new RecommentFragment();
        rankingFragment = new RankingFragment();
        newFragment = new NewFragment();
        // 添加
        fragmentList.add(recommentFragment);// 0 推荐
        fragmentList.add(newFragment);// 1 最新
        fragmentList.add(rankingFragment);// 2 排行
        // Created after the three fragments are added, so getCount already returns 3 when the
        // pager first asks.
        adapter = new MyFrageStatePagerAdapter(getActivity().getSupportFragmentManager());
        vp_find.setAdapter(adapter);
        vp_find.setCurrentItem(P_REC);// 设置初始页数
        vp_find.setOnPageChangeListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化
     */
    private void init() {
        llayout_find_title = getView(R.id.llayout_lesson_title);
        txt_recomment = getView(R.id.txt_boutique, view);
        // Disabled to mark the first tab as selected, matching the initial page P_REC.
        txt_recomment.setEnabled(false);
        txt_ranking = getView(R.id.txt_audio, view);
        txt_new = getView(R.id.txt_open, view);
        vp_find = getView(R.id.vp_lesson, view);

        txt_recomment.setOnClickListener(this);
        txt_ranking.setOnClickListener(this);
        txt_new.setOnClickListener(this);
        fragmentList = new ArrayList<BaseFragment>();
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to pages: txt_boutique to P_REC, txt_open to P_NEW, txt_audio to P_RAK; the
        // tab states then follow through onPageSelected.
        switch (v.getId()) {
            case R.id.txt_boutique:
                vp_find.setCurrentItem(P_REC);
                break;
            case R.id.txt_open:
                vp_find.setCurrentItem(P_NEW);
                break;
            case R.id.txt_audio:
                vp_find.setCurrentItem(P_RAK);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        logger("position" + position);
        // One tab is disabled at a time; position P_NEW (1) falls to the last branch, which
        // disables txt_new.
        if (position == P_REC) {
            txt_recomment.setEnabled(false);
            txt_ranking.setEnabled(true);
            txt_new.setEnabled(true);
        } else if (position == P_RAK) {
            txt_recomment.setEnabled(true);
            txt_ranking.setEnabled(false);
            txt_new.setEnabled(true);
        } else {
            txt_recomment.setEnabled(true);
            txt_ranking.setEnabled(true);
            txt_new.setEnabled(false);
        }

    }


    private void setTextColor(int c1, int c2, int c3) {
        txt_recomment.setTextColor(c1);
        txt_ranking.setTextColor(c2);
        txt_new.setTextColor(c3);
    }

    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stores position - 1 in the static fragmentIndex, e.g. -1 for page 0, then returns
            // the fragment field for the position, creating it only if that field is null.
            fragmentIndex = position - 1;

            if (position == P_NEW) {
                if (newFragment == null) {
                    newFragment = new NewFragment();
                }
                return newFragment;
            } else if (position == P_RAK) {
                if (rankingFragment == null) {
                    rankingFragment = new RankingFragment();
                }
                return rankingFragment;
            } else {
                if (recommentFragment == null) {
                    recommentFragment = new RecommentFragment();
                }
                return recommentFragment;
            }
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
