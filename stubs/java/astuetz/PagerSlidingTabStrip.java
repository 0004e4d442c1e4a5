/*
 * After the base strip rebuilds its tabs, each tab whose adapter implements TitleIconTabProvider
 * gets that title and, for a non-empty address, a 20dp icon on its left loaded through the shared
 * ImageLoader.
 */
package astuetz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stand-in for the app's changed copy of PagerSlidingTabStrip: the served
 * com.astuetz.PagerSlidingTabStrip 1.0.1 plus TitleIconTabProvider, whose tabs show a title with
 * an icon loaded from a URL.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public interface TitleIconTabProvider {
		/** {图标url, 标题}，或 null */
		String[] getIconResUrl(int index);
	}

	private ViewPager pager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager pager) {
		// super.setViewPager calls notifyDataSetChanged, which needs the pager
		this.pager = pager;
		super.setViewPager(pager);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (pager != null && pager.getAdapter() instanceof TitleIconTabProvider) {
			TitleIconTabProvider provider = (TitleIconTabProvider) pager.getAdapter();
			LinearLayout tabsContainer = (LinearLayout) getChildAt(0);
			for (int i = 0; i < tabsContainer.getChildCount(); i++) {
				View tab = tabsContainer.getChildAt(i);
				String[] iconTitle = provider.getIconResUrl(i);
				if (iconTitle != null && tab instanceof TextView) {
					decorateTab((TextView) tab, iconTitle[0], iconTitle[1]);
				}
			}
		}
	}

	/**
	 * Title as the tab text, the icon on its left once loaded.
	 */
	private void decorateTab(final TextView tab, String iconUrl, String title) {
		tab.setText(title);
		if (TextUtils.isEmpty(iconUrl)) {
			return;
		}
		final int size = DensityUtil.dip2px(getContext(), 20);
		tab.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 4));
		// 每个 tab 自己一个加载任务: 按地址区分的话, 同一图标的几个 tab 会互相取消
		NonViewAware target = new NonViewAware(iconUrl, new ImageSize(size, size), ViewScaleType.CROP) {
			@Override
			public int getId() {
				return tab.hashCode();
			}
		};
		ImageLoader.getInstance().displayImage(iconUrl, target, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Drawable icon = new BitmapDrawable(tab.getResources(), loadedImage);
				icon.setBounds(0, 0, size, size);
				tab.setCompoundDrawables(icon, null, null, null);
			}
		});
	}
}
