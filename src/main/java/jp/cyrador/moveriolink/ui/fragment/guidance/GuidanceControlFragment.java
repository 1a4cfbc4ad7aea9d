/*
 * Hosts the guidance pages in a swipeable pager with tab dots and Back, Next and Finish buttons,
 * starting at the page index passed to newInstance. The inner adapter fixes the page order and
 * reverses it for right-to-left layouts, so in that case every index calculation in the buttons,
 * the start page and the first and last page checks is mirrored. The page change listener enables
 * Back away from the first page and swaps Next for Finish on the last page. Finish ends the
 * hosting activity.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.utility.HostJudgeUtils;

public class GuidanceControlFragment extends Fragment {
    private static final String ARG_SHOW_PAGE = "GUIDANCE_PAGE_TO_DISPLAYED";
    /**
     * Static, so it is shared by every instance: the onCreate of whichever instance last had
     * arguments sets the start page that all of them read.
     */
    private static int showPage = 0;
    private Button buttonBack;
    private Button buttonNext;
    private Button buttonFinish;
    private GuidancePagerAdapter pagerAdapter;


    public static GuidanceControlFragment newInstance(int showPage) {
        final Bundle args = new Bundle();
        args.putInt(ARG_SHOW_PAGE, showPage);
        final GuidanceControlFragment instance = new GuidanceControlFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showPage = getArguments().getInt(ARG_SHOW_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_guidance_control, container, false);

        // The adapter reads isRTL and the host context in its constructor, so it is built here,
        // after the fragment is attached.
        pagerAdapter = new GuidancePagerAdapter(getChildFragmentManager());

        // GuidanceのviewPager設定
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one alive, so nearby WebViews are not
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(listenerPageChange);
        viewPager.setAdapter(pagerAdapter);
        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // Passing true makes the tabs refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);

        buttonBack = view.findViewById(R.id.buttonBack);
        // Starts disabled; the page change listener enables it on any page other than the first.
        buttonBack.setEnabled(false);
        buttonBack.setOnClickListener((view1) -> {
            final int currentItem = viewPager.getCurrentItem();
            if (isRTL()) {
                // In right-to-left layouts the list is reversed, so going back means moving to a
                // higher index.
                viewPager.setCurrentItem(currentItem + 1, true);
            } else {
                viewPager.setCurrentItem(currentItem - 1, true);
            }
        });
        buttonNext = view.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener((view1) -> {
            final int currentItem = viewPager.getCurrentItem();
            if (isRTL()) {
                viewPager.setCurrentItem(currentItem - 1, true);
            } else {
                viewPager.setCurrentItem(currentItem + 1, true);
            }
        });
        buttonFinish = view.findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener((view1) -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // The tabs are forced left-to-right because the list itself is already reversed, and a
        // second mirroring would flip the dots back. The start page is mirrored too: with 10 pages
        // and showPage 2, the pager opens at index 10 - 1 - 2 = 7.
        if (isRTL()) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1 - showPage);
        } else {
            viewPager.setCurrentItem(showPage);
        }

        return view;
    }

    private boolean isRTL() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private ViewPager.SimpleOnPageChangeListener listenerPageChange = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            buttonBack.setEnabled(!pagerAdapter.isFirstPage(pos));

            // Next and Finish share one slot; exactly one of them is visible, and Finish appears
            // only on the logical last page.
            if (pagerAdapter.isLastPage(pos)) {
                buttonNext.setVisibility(View.GONE);
                buttonFinish.setVisibility(View.VISIBLE);
            } else {
                buttonNext.setVisibility(View.VISIBLE);
                buttonFinish.setVisibility(View.GONE);
            }
        }
    };

    private class GuidancePagerAdapter extends FragmentPagerAdapter {
        private List<AbsGuidanceWebViewFragment> fragments;

        GuidancePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            // Logical page order. GuidanceLockFragment is added only when HostJudgeUtils.isAlice
            // is false, which gives 10 pages instead of 9.
            fragments.add(GuidanceMobileUseWarningFragment.newInstance());
            fragments.add(GuidanceContentsFragment.newInstance());
            fragments.add(GuidanceOverlayFragment.newInstance());
            fragments.add(GuidanceLaunchFragment.newInstance());
            fragments.add(GuidanceStandardUseFragment.newInstance());
            if(!HostJudgeUtils.isAlice(getContext())) {
                fragments.add(GuidanceLockFragment.newInstance());
            }
            fragments.add(GuidanceDisplayOffFragment.newInstance());
            fragments.add(GuidanceAboutMobileUseWarningFragment.newInstance());
            fragments.add(GuidanceAutoBrightnessFragment.newInstance());
            fragments.add(GuidanceUserSleepFragment.newInstance());
            // Reversed once here; isFirstPage and isLastPage compensate so that callers keep
            // thinking in logical order.
            if (isRTL()) {
                Collections.reverse(fragments);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Both checks are mirrored for right-to-left: the logical first page is index 0 or
         * getCount() - 1, and the logical last page is at the other end.
         */
        public boolean isFirstPage(int pos) {
            if (isRTL()) {
                return (pos == getCount() - 1);
            } else {
                return (pos == 0);
            }
        }

        public boolean isLastPage(int pos) {
            if (isRTL()) {
                return (pos == 0);
            } else {
                return (pos == getCount() - 1);
            }
        }
    }

    /**
     * Adds nothing to GuidanceOverlayFragment.Callback; it only gives the same contract a name
     * under this fragment.
     */
    public interface Callback extends GuidanceOverlayFragment.Callback {
    }
}
