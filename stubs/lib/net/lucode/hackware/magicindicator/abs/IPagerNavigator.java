// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, JitPack only, not served here): abs.IPagerNavigator.
package net.lucode.hackware.magicindicator.abs;

/** What a MagicIndicator shows: it follows the selected page it is told about. */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
