/*
 * Supplies the card pages for CameraActivity's ViewPager, which calls setLayers with its template
 * list before setAdapter.
 */
package com.zero.weather.biz.camera2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import clean.BasePostTemplate;

import java.util.List;

/**
 * Pager over the card templates. Each page's view is inflated from the template's layoutRes and
 * bound to that template.
 */
public class CardPagerAdapter extends PagerAdapter {
    Context context;
    List<BasePostTemplate> layers;

    public CardPagerAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // With no list set, the pager has zero pages.
        return null != layers ? layers.size() : 0;
    }

    public void setLayers(List<BasePostTemplate> postLayers) {
        this.layers = postLayers;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view, so an identity check is enough, and destroyItem
        // removes that same view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePostTemplate template = layers.get(position);
        // Inflated with no parent; the template binds and refreshes the view, which is then added
        // to the pager, filling it.
        View view = LayoutInflater.from(context).inflate(template.layoutRes, null);
        template.bindViews(view);
        template.refresh();
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }
}
