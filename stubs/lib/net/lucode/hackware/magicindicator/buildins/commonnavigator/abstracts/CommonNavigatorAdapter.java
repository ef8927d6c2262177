// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): the same type under the package name
// "abstracts" that part of the project imports; it is the abs one, so one navigator serves both.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts;

import android.content.Context;

public abstract class CommonNavigatorAdapter
        extends net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter {
    @Override
    public abstract IPagerTitleView getTitleView(Context context, int index);

    @Override
    public abstract IPagerIndicator getIndicator(Context context);
}
