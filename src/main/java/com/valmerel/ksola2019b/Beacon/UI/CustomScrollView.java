/*
 * ScrollView that calls a registered EndEvent whenever its content's bottom is inside the visible
 * area. The check runs after every layout pass and every scroll change, so the callback can fire
 * many times, even with no scrolling at all when the content fits. With no listener set, nothing
 * is called.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private EndEvent mEndEvent;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInter(EndEvent endEvent) {
        this.mEndEvent = endEvent;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 마지막 뷰(페이지 그림)가 들어온 뒤 내용이 화면에 다 들어가면 스크롤 없이도 끝이다.
        View content = getChildAt(0);
        // For a ViewGroup child, its last child is checked. A height of zero means that view has
        // not been laid out yet, so no end is reported.
        View last = content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1) : content;
        if (last != null && last.getHeight() > 0) reportEnd();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportEnd();
    }

    // 스크롤이 끝에 닿으면 알린다.
    private void reportEnd() {
        View child = getChildAt(getChildCount() - 1);
        // Example: a child bottom of 1800, a view height of 1000 and a scroll of 800 give 1800 <=
        // 1800, so the end fires; at a scroll of 799 it does not.
        if (mEndEvent != null && child != null && child.getBottom() <= getHeight() + getScrollY()) {
            mEndEvent.endEvent();
        }
    }
}
