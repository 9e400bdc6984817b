/*
 * Pages through a promotion's content list with one fragment per entry. getCount returns the list
 * size, or 1 when the list is null. typeToFragment picks a fragment class from each entry's
 * contentType and builds it with newInstance(dao, position). A missing list, a null entry or an
 * unknown type yields an empty plain Fragment.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class Adapter_PromotionPager extends FragmentPagerAdapter {

    private PromotionServer mPromotionDAO;

    public Adapter_PromotionPager(FragmentManager fm, PromotionServer mPromotionDAO) {
        super(fm);
        this.mPromotionDAO = mPromotionDAO;
    }

    @Override
    public Fragment getItem(int position) {
        return typeToFragment(mPromotionDAO,position);
    }

    @Override
    public int getCount() {
        // When content is null the size lookup throws and is ignored, leaving one page, and
        // typeToFragment returns an empty Fragment for it.
        int i = 1;
        try {
            i = mPromotionDAO.content.size();
        } catch (NullPointerException ignore) {}
        return i;
    }

    private Fragment typeToFragment(PromotionServer mDao , int position) {
        Fragment mFragment = new Fragment();
        // Content types other than the five handled below leave the empty default Fragment in
        // place.
        if(mDao.content != null && mDao.content.get(position) != null) {
            switch (mDao.content.get(position).contentType) {
                case "img":
                    mFragment = Frag_ImagePromotion.newInstance(mDao, position);
                    break;
                case "pdf":
                    mFragment = Frag_PDFPromotion.newInstance(mDao, position);
                    break;
                case "mov":
                    mFragment = Frag_VideoPromotion.newInstance(mDao, position);
                    break;
                case "quiz":
                    mFragment = Frag_QuizPromotion.newInstance(mDao, position);
                    break;
                case "html":
                    mFragment = Frag_HtmlPromotion.newInstance(mDao, position);
                    break;
            }
        }
        return mFragment;
    }
}
